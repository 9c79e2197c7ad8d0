package com.elnerio.android.lib.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the view half a turn about the vertical axis through (centerX, centerY), like a card
 * being flipped over. The second half shows the view's face again rather than its mirror image,
 * so the new picture ends flat and readable.
 */
public final class CardFlipAnimation extends Animation {
	private final float centerX;
	private final float centerY;
	private final Camera camera = new Camera();

	public CardFlipAnimation(float centerX, float centerY) {
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		// 0 to 90 degrees edge-on, then -90 back to 0.
		float degrees = 180f * interpolatedTime;
		if (degrees > 90f) {
			degrees -= 180f;
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// The camera turns about the origin; these move the axis to the view's centre.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
