package com.ralnonex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * ImageView of a speech bubble that writes a text from a string resource over its image,
 * wrapped to the width inside the padding and centred.
 */
public class RalnonexBubbleView extends ImageView {

    private static final float TEXT_SIZE_SP = 13;

    private TextPaint textPaint;
    private String text = "";

    public RalnonexBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/Museo500-Regular.otf");

        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(typeface);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
    }

    public void setTextResource(int resId) {
        text = getResources().getString(resId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int textWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (text.length() == 0 || textWidth <= 0) {
            return;
        }
        StaticLayout layout = new StaticLayout(text, textPaint, textWidth,
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        int textTop = getPaddingTop()
                + Math.max(0, (getHeight() - getPaddingTop() - getPaddingBottom() - layout.getHeight()) / 2);

        canvas.save();
        canvas.translate(getPaddingLeft(), textTop);
        layout.draw(canvas);
        canvas.restore();
    }
}
