/*
 * Shows a contact avatar: a photo from the contacts provider clipped to a circle with an optional
 * white ring, or else the default avatar. While selected is true, a badge is added at the lower
 * right. setContactId loads the photo into thumbnailBmp, and onDraw reads it. onDraw forces the
 * height to 0.817 of the width and draws at the largest bottom edge remembered in bottomBound and
 * moodBottomBound. A click toggles selected, redraws the view and notifies observers registered on
 * notifier.
 */
package com.ralnonex.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnonex.R;
import com.ralnonex.utils.Log;

import java.io.InputStream;

public class RalnonexHappyMomentAvatar extends  ImageView {

    private final static String TAG = RalnonexHappyMomentAvatar.class.getSimpleName();

    /**
     * Matches the API level of Build.VERSION_CODES.ICE_CREAM_SANDWICH.
     */
    private final static int ICS_SDK_LEVEL  = 14;
    // horizontal offset of the picture and its circle
    private final static int OFFSET_HORIZONTAL = 10;

    private Path mPath;
    private Paint mPaint;
    /**
     * Zero means no contact; setContactId loads a photo only for a non-zero id.
     */
    private long contactId = 0;
    /**
     * Both bounds only grow, so a later smaller clip is still drawn at the earlier, larger size.
     */
    private int bottomBound = 0;
    private int moodBottomBound = 0;
    /**
     * Starts true, so the badge is shown until the first click.
     */
    public boolean selected = true;
    private Bitmap thumbnailBmp = null;

    /**
     * Set by loadContactPhoto: true only when the contact has a photo stream.
     */
    private boolean drawCircle  = true;
    public String name  = "";
    public String email = "";
    public RalnonexHappyMomentAvatarObservable notifier = new RalnonexHappyMomentAvatarObservable();

    /**
     * Used as both the ring's stroke width and the inset of the photo's circular clip.
     */
    private static int CIRCLE_WIDTH = 5;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RalnonexHappyMomentAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);

        RalnonexHappyMomentAvatar instance = this;

        setFocusable(false);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setImageResource(R.drawable.ic_avatar1);

        if(Build.VERSION.SDK_INT >= ICS_SDK_LEVEL){
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        mPath = new Path();

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick");
                // The listener toggles through the captured instance, redraws, then notifies, so
                // observers read the new value of selected.
                instance.selected = !instance.selected;
                invalidate();
                notifier.update();
            }
        });
    }

    /**
     * The badge is a square with side 0.36 × x, its right edge at x and its bottom 3 px above y.
     * For x 122 and y 100: w 43, drawn at (79, 54).
     */
    private void drawMood(Canvas canvas, int x, int y) {
         Bitmap sourceBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_invited);

        int    w = (int)(0.36 * x);

        Bitmap decodedBmp = Bitmap.createScaledBitmap(sourceBmp, w, w, true);
        Log.d(TAG, "width: " + decodedBmp.getWidth() + ", height:" + decodedBmp.getHeight() +
                ", bottom:" + y + ", right:" + x);

        canvas.drawBitmap(decodedBmp, x - w, y - w - 3, mPaint);
    }

    /**
     * The stroke width is reset because mPaint is shared with the ring, which sets width 5. The
     * photo's left edge matches the clip circle's offset.
     */
    private void drawPicture(Canvas canvas, Bitmap decodedBmp) {

        mPaint.setStrokeWidth(0);
        canvas.drawBitmap(decodedBmp, OFFSET_HORIZONTAL, 0, mPaint);
    }

    /**
     * Falls back to the default avatar when there is no photo stream or anything throws. It sets
     * drawCircle as a side effect, so the ring appears only around a real photo.
     */
    public Bitmap loadContactPhoto(ContentResolver cr, long id) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        Bitmap loadedBitmap = null;
        try {
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
            if (input != null) {
                drawCircle = true;
                try {
                    loadedBitmap = BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }
            } else {
                // default avatar
                drawCircle = false;
                loadedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_avatar1);
            }
        } catch (Exception e) {
            // default avatar
            drawCircle = false;
            loadedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_avatar1);
        }
        return loadedBitmap;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        long startTime = System.currentTimeMillis();

        Rect rec = canvas.getClipBounds();

        Log.d(TAG, "rect: " + rec.left + " " + rec.top + " " + rec.right + " " + rec.bottom);

        // height follows the width
        rec.bottom = (int)(0.817 * rec.right);
        setLayoutParams(new  LinearLayout.LayoutParams(rec.right, rec.bottom));

        /*****************************************************************************************/

        if (thumbnailBmp != null && rec.top <= 0) {
            // Scales the photo to a square as tall as the view.
            int w = rec.bottom;

            Bitmap  decodedBmp  = Bitmap.createScaledBitmap(thumbnailBmp, w, w, true);

            // Turns rec into a square of the largest height seen.
            bottomBound   = Math.max(rec.bottom, bottomBound);
            rec.bottom = bottomBound;
            rec.right     = bottomBound;

            canvas.save();
            // The clip ends up as the circle alone, because Region.Op.REPLACE discards the clip
            // set by the first clipPath call.
            mPath.reset();
            canvas.clipPath(mPath);

            float centerY = rec.exactCenterY();
            // The circle is shifted right by the same offset as the photo. At bottom 163: centreY
            // 81.5, centre x 91.5, clip radius 81.5 − 4.5 = 77.
            float startX = centerY + OFFSET_HORIZONTAL;
            mPath.addCircle(startX, centerY, (float) (centerY - CIRCLE_WIDTH * .9), Path.Direction.CCW);
            canvas.clipPath(mPath, Region.Op.REPLACE);

            drawPicture(canvas, decodedBmp);
            canvas.restore();

            // Circle
            if (drawCircle) {
                // At width 163 this is 0.48 × 158 ≈ 75.8, so the ring sits just inside the 77 px
                // clip edge.
                float radius = (float)(.48 * (rec.width() - CIRCLE_WIDTH));
                RectF oval = new RectF(
                        startX - radius, centerY - radius,
                        startX + radius, centerY + radius
                );

                mPaint.setColor(Color.WHITE);
                mPaint.setStrokeWidth(CIRCLE_WIDTH);
                mPaint.setShadowLayer(1, 1, 1, Color.LTGRAY);
                canvas.drawArc(oval, 0, 360, false, mPaint);
            }
        } else {
            super.onDraw(canvas);
        }

        // x is 1.22 × the largest bottom: a bottom of 100 places the badge's right edge at 122.
        if (selected) {
            moodBottomBound = Math.max(rec.bottom, moodBottomBound);
            drawMood(canvas, (int)(1.22 * moodBottomBound), moodBottomBound);
        }

        Log.i(TAG, "drawing takes " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Does not invalidate, so a newly loaded photo appears on the next draw. An id of 0 keeps any
     * earlier thumbnail.
     */
    public void setContactId(long contactId, String email, String name) {
        this.contactId = contactId;
        this.email      = email;
        this.name       = name;

        if (this.contactId != 0) {
            this.thumbnailBmp = loadContactPhoto(getContext().getContentResolver(), this.contactId);
        }
    }

}
