/*
 * Tab label in an asset font. While requestCount is positive, it draws the count inside a white
 * outlined circle to the right of centre. setRequestCount stores the count and requests a redraw.
 * onDraw widens a narrow clip to the widest right edge remembered in rightBound.
 */
package com.ralnonex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class RalnonexTabTextView extends TextView {

    private              int     requestCount       = 0;
    public static        boolean IS_TIMER_BUTTON    = false;
    /**
     * Per view: the widest clip right edge seen so far.
     */
    private              int     rightBound         = 0;

    /**
     * Each edge only grows, to the maximum of all ovals drawn so far.
     */
    RectF baseDimention = new RectF(0, 0, 0, 0);

    Paint       text;
    Paint       circle;

    private float mStart;
    private float mSweep;

    public RalnonexTabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface   = Typeface.createFromAsset(context.getAssets(), "font/Museo_Slab_500.otf");
        setTypeface(typeface);

        text    = new Paint();
        text.setTypeface(typeface);
        text.setColor(Color.WHITE);

        circle  = new Paint();
        circle.setAntiAlias(true);
        circle.setStyle(Paint.Style.STROKE);
        circle.setStrokeWidth(2.0f);
        circle.setColor(Color.WHITE);

        // A full 360° circle starting from the top.
        mStart = 270;
        mSweep = 360;
    }

    public void setTypeface(Typeface tf) {

        super.setTypeface(tf);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect rec    = canvas.getClipBounds();

        rightBound  = Math.max(rightBound, rec.right);
        // A clip narrower than 80% of the widest seen is widened to that width; for example, a
        // widest edge of 300 and a right of 200 gives 300.
        if (rec.right < .8 * rightBound) {
            rec.right = rightBound;
        }
        //Avoid getting into onDraw() none-stop

        if (requestCount > 0) {
            // For a 200×60 clip: radius 13.8 and offset 52, so the oval spans x 152–179.6 and y
            // 16.2–43.8.
            float radius = (float)(.23 * rec.height());
            float offset = (float)(.26 * rec.width());
            RectF oval = new RectF(
                    rec.exactCenterX() + offset, rec.exactCenterY() - radius,
                    rec.exactCenterX() + offset + 2 * radius, rec.exactCenterY() + radius
            );

            baseDimention.left      = Math.max(oval.left, baseDimention.left);
            baseDimention.right     = Math.max(oval.right, baseDimention.right);
            baseDimention.top       = Math.max(oval.top, baseDimention.top);
            baseDimention.bottom    = Math.max(oval.bottom, baseDimention.bottom);

            offset = oval.left - baseDimention.left;

            text.setTextSize(super.getTextSize());
            // The halved radius positions the digits. In the example above, the text starts at x
            // 158.9 with its baseline at y 36.9.
            radius = (float)(.5 * radius);
            canvas.drawArc(oval, mStart, mSweep, false, circle);
            canvas.drawText(Integer.toString(requestCount), oval.centerX() - radius, oval.centerY() + radius, text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

    /**
     * Zero or a negative count hides the badge on the next draw.
     */
    public void setRequestCount(int count) {
        requestCount    = count;
        invalidate();
    }
}
