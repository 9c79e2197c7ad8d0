/*
 * Button with an asset font and a selector background. While showFacebookIcon is true, onDraw
 * skips TextView drawing and paints the ic_facebook bitmap itself, followed by the label in white.
 */
package com.ralnonex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralnonex.R;

public class RalnonexFacebookShareButton extends Button {

    Typeface     museo700;
    public RalnonexFacebookShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        museo700 = Typeface.createFromAsset(context.getAssets(), "font/Museo700-Regular.otf");
        setTypeface(museo700);
        setBackgroundResource(R.drawable.alert_button_bg_selector);
    }

    /**
     * Read only by onDraw; setting it does not invalidate, so the change shows on the next redraw.
     */
    public boolean showFacebookIcon = false;
    @Override
    protected void onDraw(Canvas canvas) {
        if (showFacebookIcon) {
            Rect rec = canvas.getClipBounds();

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_facebook);
            // The icon's left edge sits 50 px left of the clip centre, and the icon is centred
            // vertically.
            int x = rec.centerX() - 50, y = (int)(rec.exactCenterY() - ((double )bitmap.getHeight() / 2.0));
            canvas.drawBitmap(bitmap, x, y, paint);

            Paint textPaint = new Paint();
            textPaint.setTypeface(museo700);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(super.getTextSize());
            textPaint.setAntiAlias(true);

            // The label starts 10 px right of the icon, with its baseline 35% of the icon height
            // below the centre: a 40 px icon with centre y 50 gives baseline 64. It is always
            // white, whatever the button's text colour.
            canvas.drawText(super.getText().toString(), (x + bitmap.getWidth() + 10), (rec.centerY() + (int)(0.35 * ((double)bitmap.getHeight()))), textPaint);
        } else {
            super.onDraw(canvas);
        }
    }
}
