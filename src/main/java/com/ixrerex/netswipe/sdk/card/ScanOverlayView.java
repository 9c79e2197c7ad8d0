package com.ixrerex.netswipe.sdk.card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The card frame over the preview: a thin white outline whose sides turn green where the engine
 * sees the card's edge, thick corners while scanning, and a green line across the middle once the
 * card is captured.
 */
public class ScanOverlayView extends View {
	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private boolean topEdge;
	private boolean leftEdge;
	private boolean bottomEdge;
	private boolean rightEdge;
	private boolean cornersVisible = true;
	private boolean successLineVisible = false;

	public ScanOverlayView(Context context) {
		super(context);
		density = getResources().getDisplayMetrics().density;
		outlinePaint.setColor(Color.WHITE);
		outlinePaint.setStrokeWidth(1 * density);
		edgePaint.setColor(Color.GREEN);
		edgePaint.setStrokeWidth(4 * density);
		cornerPaint.setColor(Color.WHITE);
		cornerPaint.setStrokeWidth(4 * density);
	}

	public void setEdgesDetected(boolean top, boolean left, boolean bottom, boolean right) {
		topEdge = top;
		leftEdge = left;
		bottomEdge = bottom;
		rightEdge = right;
		invalidate();
	}

	public void setCornerVisibility(boolean visible) {
		cornersVisible = visible;
		invalidate();
	}

	public void setSuccessLineVisibility(boolean visible) {
		successLineVisible = visible;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();

		canvas.drawLine(0, 0, w, 0, topEdge ? edgePaint : outlinePaint);
		canvas.drawLine(0, 0, 0, h, leftEdge ? edgePaint : outlinePaint);
		canvas.drawLine(0, h, w, h, bottomEdge ? edgePaint : outlinePaint);
		canvas.drawLine(w, 0, w, h, rightEdge ? edgePaint : outlinePaint);

		if (cornersVisible) {
			float c = 24 * density;
			canvas.drawLines(new float[] {
					0, 0, c, 0, 0, 0, 0, c,
					w, 0, w - c, 0, w, 0, w, c,
					0, h, c, h, 0, h, 0, h - c,
					w, h, w - c, h, w, h, w, h - c }, cornerPaint);
		}

		if (successLineVisible) {
			canvas.drawLine(0, h / 2, w, h / 2, edgePaint);
		}
	}
}
