package com.ralnonex.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralnonex.RalnonexAlertActivity;
import com.ralnonex.RalnonexConfig;

/**
 * Button of the alert screen that draws its own countdown: right of the text, a white arc that
 * starts as a full circle at the top and shrinks as the time runs out, with the seconds left
 * inside. The alert activity invalidates it every 100 ms tick. The time is the alert's: 5 s for a
 * precall alert and 10 s for an in-call suggestion, counted from when the button was made. Demo
 * builds have no countdown, so no arc is drawn there.
 */
public class RalnonexAlertButton extends Button {

    private static final int PRECALL_COUNTDOWN_MS = 5000;
    private static final int INCALL_COUNTDOWN_MS  = 10000;

    private Paint text;
    private Paint circle;
    private RectF oval = new RectF();

    // 270 degrees is the top of the circle
    private float mStart = 270;
    private float mSweep = 360;

    private long startTime;
    private int  countdownMs = PRECALL_COUNTDOWN_MS;

    public RalnonexAlertButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        startTime = System.currentTimeMillis();
        if (context instanceof Activity) {
            int alertType = ((Activity) context).getIntent().getIntExtra(RalnonexAlertActivity.ALERT_TYPE_KEY,
                    RalnonexAlertActivity.ALERT_TYPE_PRECALL);
            if (alertType != RalnonexAlertActivity.ALERT_TYPE_PRECALL) {
                countdownMs = INCALL_COUNTDOWN_MS;
            }
        }

        text = new Paint();
        text.setAntiAlias(true);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);

        circle = new Paint();
        circle.setAntiAlias(true);
        circle.setStyle(Paint.Style.STROKE);
        circle.setStrokeWidth(3.0f);
        circle.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (RalnonexConfig.DEMO_VERSION) {
            return;
        }

        long left = countdownMs - (System.currentTimeMillis() - startTime);
        if (left <= 0) {
            return;
        }
        mSweep = 360f * left / countdownMs;

        // The circle is 46% of the height across, centred vertically near the right edge.
        float radius = .23f * getHeight();
        float centerX = getWidth() - getPaddingRight() - radius - circle.getStrokeWidth();
        float centerY = getHeight() / 2f;
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawArc(oval, mStart, mSweep, false, circle);

        text.setTextSize(radius);
        canvas.drawText(Long.toString((left + 999) / 1000), centerX, centerY + radius / 3, text);
    }
}
