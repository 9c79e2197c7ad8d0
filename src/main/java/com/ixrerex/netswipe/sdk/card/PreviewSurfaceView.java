package com.ixrerex.netswipe.sdk.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.SurfaceView;

/**
 * The camera preview's surface. Once a card is captured it draws the captured frame over the
 * stopped preview, placed by the given matrix (drawing must be switched on with
 * setWillNotDraw(false)).
 */
public class PreviewSurfaceView extends SurfaceView {
	private Bitmap bitmap;
	private Matrix matrix;

	public PreviewSurfaceView(Context context) {
		super(context);
	}

	/**
	 * A null bitmap clears the frozen frame.
	 */
	public void showBitmap(Bitmap bitmap, Matrix matrix) {
		this.bitmap = bitmap;
		this.matrix = matrix;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}
}
