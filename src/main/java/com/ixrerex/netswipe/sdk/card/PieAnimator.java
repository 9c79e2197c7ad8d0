package com.ixrerex.netswipe.sdk.card;

import android.os.Handler;

/**
 * Class to animate a PieButton
 *
 */
public class PieAnimator extends Thread {
	final PieButton owner;
	float startAngle;
	float endAngle;
	int steps;
	float stepSize;
	long stepDelay;
	volatile double speedFactor;
	int pauseStep;
	boolean finished;
	boolean running;
	volatile boolean holdAtPause;
	Handler handler;

	/**
	 * Constructor
	 *
	 */
	public PieAnimator(PieButton owner, int startAngle, int endAngle, int steps,
					   Handler handler, long ms) {
		this.owner = owner;
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		this.steps = steps;
		// E.g. 0 to 360 over 100 steps gives 3.6 degrees per step; stepDelay uses integer
		// division, 10000 / 100 = 100 ms.
		this.stepSize = ((float) endAngle - startAngle) / steps;
		this.stepDelay = ms / steps;
		this.speedFactor = 1;
		// -1 never matches the loop index, so by default there is no pause.
		this.pauseStep = -1;
		this.handler = handler;
		this.finished = false;
		this.running = false;
		this.holdAtPause = false;
	}

	/**
	 * Set pause step
	 *
	 */
	public void setPauseStep(int pauseStep) {
		this.pauseStep = pauseStep;
	}

	/**
	 * Set hold at pause step true or false
	 *
	 */
	public void setHoldAtPause(boolean holdAtPause) {
		this.holdAtPause = holdAtPause;
	}

	/**
	 * Return true if the thread actually loops
	 *
	 */
	public boolean isRunning() {
		return this.running;
	}

	/**
	 * Adjust animation speed
	 *
	 */
	public void adjustSpeed(int delta) {
		// The factor multiplies the sleep, so a positive delta slows the sweep; e.g. +50 turns 100
		// ms into 150 ms.
		this.speedFactor += (delta / 100f);
	}

	@Override
	public void run() {
		running = true;
		try {
			// animate through all steps, waiting at the pause step until holdAtPause is set
			owner.sweepAngle = startAngle;
			for (int i = 0; i < steps; i++) {
				// While holdAtPause is false, the loop sleeps one step and retries the same index.
				if (i == pauseStep && !holdAtPause) {
					// pause for a bit longer
					sleep(this.stepDelay);
					i--;
				}
				else {
					// redraw
					handler.post(new PieRedrawTask(this));

					// update
					owner.sweepAngle += stepSize;

					// pause
					sleep((long) (stepDelay * speedFactor));
				}
			}
		}
		catch (Exception e) {
			// An interrupt lands here; finished is still set and the listener still notified.
			e.printStackTrace();
		}

		finished = true;
		if (owner.listener != null) {
			handler.post(new FinishedNotifier(this));
		}
	}
}
