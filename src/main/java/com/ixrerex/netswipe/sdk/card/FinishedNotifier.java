package com.ixrerex.netswipe.sdk.card;

/**
 * Posted by the animator when its sweep ends, so the listener is told on the handler's thread.
 */
class FinishedNotifier implements Runnable {
	final PieAnimator owner;

	FinishedNotifier(PieAnimator owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.owner.listener != null) {
			owner.owner.listener.onPieFinished();
		}
	}
}
