package com.ixrerex.netswipe.sdk.card;

/**
 * Told when a PieButton's pie has swept its full circle.
 */
public interface PieListener {
	void onPieFinished();
}
