/*
 * Posted through a Handler; invalidates the animator's PieButton so it redraws.
 */
package com.ixrerex.netswipe.sdk.card;

class PieRedrawTask implements Runnable {
	final PieAnimator owner;
	PieRedrawTask(PieAnimator owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.self.invalidate();
	}
}
