package com.ixrerex.netswipe.sdk.card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.widget.Button;

import com.ixrerex.netswipe.sdk.util.DisplayUtil;

/**
 * Button subclass that is able to draw a pie chart in it
 *
 */
public class PieButton extends Button {

	private boolean showPie = false;
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float percentage;
	private PieAnimator animator;
	private int radius = 0;
	private RectF arcBounds = new RectF();
	PieListener listener;
	PieButton self = this;

	float sweepAngle = 0;
	private int speedAdjust = 0;

	/**
	 * Constructor
	 *
	 */
	public PieButton(Context context) {
		super(context);
		strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		strokePaint.setStrokeWidth(1);
		strokePaint.setTextSize(20);
		strokePaint.setTextAlign(Paint.Align.LEFT);
		strokePaint.setColor(Color.DKGRAY);

		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setStrokeWidth(1);
		fillPaint.setTextSize(20);
		fillPaint.setTextAlign(Paint.Align.LEFT);
		fillPaint.setColor(Color.GRAY);

		// Sweeps 0 to 360 degrees in 100 steps over 10000 ms: 3.6 degrees every 100 ms at speed
		// factor 1. Step 90, at 324 degrees, is the pause step.
		animator = new PieAnimator(this, 0, 360, 100, new Handler(), 10000);
		animator.setPauseStep(90);

		// give a starting radius
		radius = (int) (30 * DisplayUtil.getDensity(context));
	}

	public void startAnimation() {
		// Raises the factor by 0.5, lengthening each step's sleep, and lets the animator move past
		// the pause step.
		animator.adjustSpeed(50);
		speedAdjust += 50;
		animator.setHoldAtPause(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (showPie) {
			// Disc with radius a quarter of the height, centred vertically with the radius field
			// as its x; e.g. height 96 gives rx 24 and bounds from y 24 to 72. The arc starts at
			// twelve o'clock.
			float rx = (float) (0.25 * getHeight());
			float ry = (float) (0.50 * getHeight()) - rx;

			arcBounds.set(radius - rx, ry, radius + rx, (float) (0.50 * getHeight()) + rx);
			canvas.drawCircle(radius, (float) (0.50 * getHeight()), rx, fillPaint);
			canvas.drawArc(arcBounds, -90, sweepAngle, true, strokePaint);
		}
	}

	/**
	 * Set optional listener
	 *
	 */
	public void setListener(PieListener listener) {
		this.listener = listener;
	}

	/**
	 * Update percentage
	 *
	 */
	public void setPercentage(float percentage) {
		if (this.percentage != percentage) {
			// adjust animation speed depending on where we are on the pie
			if ((int)(360 * 0.01 * percentage) > sweepAngle) {
				animator.adjustSpeed(+10);
				speedAdjust += 10;
			} else if (speedAdjust - 10 >= -100) {
				animator.adjustSpeed(-10);
				speedAdjust -= 10;
			}

			this.percentage = percentage;
		}
	}

	/**
	 * Show or hide pie graphic (default false)
	 *
	 */
	public void setShowPie(boolean showPie) {
		this.showPie = showPie;

		// start animation if true
		// A thread starts once; a second call before it runs finds it no longer NEW.
		if (showPie && animator.getState() == Thread.State.NEW) {
			animator.start();
		}
	}
}
