package com.ixrerex.netswipe.sdk.card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

/**
 * Scanning animation: a faint line sweeping down the screen once every two seconds.
 */
public class ScanFrameView extends View {
	private final Paint linePaint = new Paint();

	public ScanFrameView(Context context) {
		super(context);
		linePaint.setColor(Color.argb(0x80, 0x4c, 0xaf, 0x50));
		linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = (SystemClock.uptimeMillis() % 2000) / 2000f * getHeight();
		canvas.drawLine(0, y, getWidth(), y, linePaint);
		postInvalidateDelayed(40);
	}
}
