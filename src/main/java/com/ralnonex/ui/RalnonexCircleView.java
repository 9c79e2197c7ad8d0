/*
 * Draws an icon, picked by the view's id, centred inside a ring of three coloured arcs in grey,
 * blue and orange. updateStatistics turns two sweeps and a start angle into three consecutive
 * arcs, trims a gap from each, and stores the results in mStarts and mSweeps. onDraw reads those
 * arrays and sizes the stroke and radius from the canvas clip width. It remembers the widest clip
 * and the largest radius in fields that onSizeChanged resets. The static CIRCLE_RADIUS is shared
 * by every instance and is never reset.
 */
package com.ralnonex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ralnonex.R;
import com.ralnonex.utils.Log;

public class RalnonexCircleView extends ImageView {

    private static String TAG = RalnonexCircleView.class.getSimpleName();

    /**
     * Per view: the widest clip right edge and the largest radius drawn since the last size change.
     */
    private int rightBound = 0;
    private int mCircleRadius = 0;

    /**
     * Both are fractions of the clip width. At width 200 the stroke is 22 and the radius is 0.5 ×
     * (1 − 0.42 − 0.11) × 200 = 47.
     */
    private static final float   HORIZONTAL_MARGIN = .21f;
    private static final float   STROKE_WEIGH = .11f;
    // recalculated when drawing view
    public  static       int     CIRCLE_RADIUS    = 0;
    /**
     * Degrees taken off each partial arc's sweep so neighbouring arcs don't touch.
     */
    private static final int     CIRCLE_GAP       = 5;

    private Rect rec;

    /****************************************************/

    private float orangeStart = 60;
    private float orangeSweep = 60;

    private float blueStart   = 121;
    private float blueSweep   = 90;

    private float greyStart   = 212;
    private float greySweep   = 207;

    /**
     * Parallel arrays indexed 0 grey, 1 blue, 2 orange. onDraw paints them in that order, so
     * orange is drawn last.
     */
    private Paint[]     mPaints     = new Paint[3];
    private boolean[]   mUseCenters = new boolean[3];
    private RectF       []mOvals      = new RectF[3];
    private float [] mStarts     = new float[3];
    private float [] mSweeps     = new float[3];

    public RalnonexCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaints[0] = new Paint();
        mPaints[0].setAntiAlias(true);
        mPaints[0].setStyle(Paint.Style.STROKE);
        // Twelve is only a starting width; every drawing pass replaces it with a width derived
        // from the clip.
        mPaints[0].setStrokeWidth(12);
        mPaints[0].setColor(getResources().getColor(R.color.grey));
        mUseCenters[0] = false;

        // The Paint copy constructor carries over antialiasing, style and stroke, so only the
        // colour differs between the three paints.
        mPaints[1] = new Paint(mPaints[0]);
        mPaints[1].setColor(getResources().getColor(R.color.blue));
        mUseCenters[1] = false;

        mPaints[2] = new Paint(mPaints[0]);
        mPaints[2].setColor(getResources().getColor(R.color.orange));
        mUseCenters[2] = false;

        // From API 14 the whole view renders in a software layer; on older versions only the grey
        // paint gets MULTIPLY blending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Paint paint = new Paint();
            setLayerType(View.LAYER_TYPE_SOFTWARE, paint); // Only works for software layers
        } else {
            mPaints[0].setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        }

        // With these arguments orange covers 60–120, blue 120–240 and grey 240–420; after the gaps
        // the sweeps are 55, 115 and 175.
        updateStatistics(60, 120, 60);

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clears the remembered maxima so the first draw at the new size is neither widened to nor
        // skipped against the old size.
        rightBound = 0;
        mCircleRadius = 0;
    }

    private void drawArcs(Canvas canvas, RectF oval, boolean useCenter,
                          Paint paint, float startAngle, float sweepAngle) {
        canvas.drawArc(oval, startAngle, sweepAngle, useCenter, paint);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Bitmap bitmapBuf;

        // Any id other than the three listed logs and returns before the ring or the icon is
        // drawn.
        switch (super.getId()) {
            case R.id.stats_phone:
                bitmapBuf = BitmapFactory.decodeResource(getResources(),R.drawable.ic_phone);
                break;
            case R.id.stats_headset:
                bitmapBuf = BitmapFactory.decodeResource(getResources(),R.drawable.ic_headset);
                break;
            case R.id.stats_speaker:
                bitmapBuf = BitmapFactory.decodeResource(getResources(),R.drawable.ic_speaker);
                break;
            default:
                Log.e(TAG, "unknown icon: " + super.getId());
                return;
        }

        // A clip narrower than 80% of the widest seen is widened to it. For example, a widest edge
        // of 300 and a clip right of 200 (below 240) gives a right edge of 300.
        rec         = canvas.getClipBounds();
        rightBound  = Math.max(rec.right, rightBound);
        if (rec.right < .8 * rightBound) {
            rec.right = rightBound;
        }

        Log.d(TAG, "measured bounds:" + rec.left + ", " + rec.top + ", " + rec.right +", " + rec.bottom);

        final int STRIKE_WIDTH  = (int)(STROKE_WEIGH * rec.width());

        // This only schedules another pass; the current pass still goes on to draw.
        if (rec.left > 0) {
            //Hierarchy is not ready yet, the final bound haven't been achieved yet.
            invalidate();
        }
        //Avoid getting into onDraw() none-stop
        final float x = rec.exactCenterX() - bitmapBuf.getWidth() / 2f;
        final float y = rec.exactCenterY() - bitmapBuf.getHeight() / 2f;

        mPaints[0].setStrokeWidth(STRIKE_WIDTH);
        mPaints[1].setStrokeWidth(STRIKE_WIDTH);
        mPaints[2].setStrokeWidth(STRIKE_WIDTH);

        float      radius = (1 - 2 * HORIZONTAL_MARGIN - STROKE_WEIGH) * rec.width();

        radius = (float)(.5 * radius);

        Log.d(TAG, "cube width:" + (rec.right - rec.left) + "|" + rec.width() + ", icon width: " + bitmapBuf.getWidth() +"" +
                ", stoke width:" + (STRIKE_WIDTH) + ", radius: " + radius);

        // optimization
        if (radius < .85 * mCircleRadius) {
            Log.d(TAG, "invalid size, skip ");
            return;
        }

        // This is reached only when the radius is at least 85% of the largest radius this view has
        // drawn so far; smaller passes return before anything is drawn.
        canvas.drawBitmap(bitmapBuf, x, y, null);

        // Kept as the largest radius across all instances, while mCircleRadius tracks only this
        // view.
        CIRCLE_RADIUS = Math.max(CIRCLE_RADIUS, (int)radius);
        mCircleRadius = Math.max(mCircleRadius, (int)radius);

        // All three ovals are the same square; the arcs differ only in paint, start and sweep.
        for (int i = 0; i < mOvals.length; i++) {
            mOvals[i] = new RectF(
                    rec.exactCenterX() - radius, rec.exactCenterY() - radius,
                    rec.exactCenterX() + radius, rec.exactCenterY() + radius
            );

            drawArcs(canvas, mOvals[i], mUseCenters[i], mPaints[i], mStarts[i], mSweeps[i]);
        }
    }

    /**
     * Returns greyStart rounded. The sweeps are not clamped, so orange + blue above 360 leaves
     * grey negative, and a negative sweep gets no gap. For (60, 120, 60) it returns 240.
     */
    public int updateStatistics(int orange, int blue, int orangeStart) {

        orangeSweep     = orange;
        blueSweep       = blue;

        greySweep       = 360 - orangeSweep - blueSweep;

        this.orangeStart= orangeStart;
        blueStart       = this.orangeStart + orangeSweep;
        greyStart       = blueStart + blueSweep;

        Log.d(TAG, "greyStart:" + greyStart + ", greySweep:" + greySweep +
                        ", blueStart:" + blueStart + ", blueSweep:" + blueSweep +
                        ", orangeStart:" + this.orangeStart + ", orangeSweep:" + orangeSweep
        );

        // add gap
        if (orangeSweep > 0 && orangeSweep < 360 &&
            blueSweep + greySweep > 0) {
            orangeSweep -= CIRCLE_GAP;
        }

        if (blueSweep > 0 && blueSweep < 360 &&
            orangeSweep + greySweep > 0) {
            blueSweep   -= CIRCLE_GAP;
        }

        if (greySweep > 0 && greySweep < 360 &&
            blueSweep + orangeSweep > 0) {
            greySweep   -= CIRCLE_GAP;
        }

        // Stored in paint order (grey, blue, orange) so that onDraw pairs each angle with its
        // colour.
        mStarts[0] = greyStart;
        mStarts[1] = blueStart;
        mStarts[2] = this.orangeStart;

        mSweeps[0] = greySweep;
        mSweeps[1] = blueSweep;
        mSweeps[2] = orangeSweep;

        invalidate();

        return Math.round(greyStart);
    }
}
