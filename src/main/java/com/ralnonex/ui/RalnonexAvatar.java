package com.ralnonex.ui;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralnonex.R;
import com.ralnonex.utils.Log;

import java.io.InputStream;

/**
 * ImageView showing a contact photo clipped to a circle with a white ring. Until a photo is set
 * (or when it is set to null) it shows the default avatar ic_avatar1.
 */
public class RalnonexAvatar extends ImageView {

    private final static String TAG = RalnonexAvatar.class.getSimpleName();

    /**
     * How the user's own avatar looks, from the exposure of the last week.
     */
    public enum Mood {
        NEUTRAL, HAPPY, SAD
    }

    private static int CIRCLE_WIDTH = 3;

    private Path mPath;
    private Paint mPaint;
    private Bitmap contactBmp = null;

    public RalnonexAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(false);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setImageResource(R.drawable.ic_avatar1);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPath = new Path();
    }

    /**
     * Returns the contact's photo, or null when it has none or on any exception.
     */
    public static Bitmap loadContactPhoto(ContentResolver cr, long id) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        Bitmap loadedBitmap = null;
        try {
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
            if (input != null) {
                loadedBitmap = BitmapFactory.decodeStream(input);
                input.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot load photo of contact " + id);
        }
        return loadedBitmap;
    }

    /**
     * A null bitmap brings back the default avatar.
     */
    public void setContactBitmap(Bitmap bmp) {
        contactBmp = bmp;
        if (bmp == null) {
            setImageResource(R.drawable.ic_avatar1);
        }
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (contactBmp == null) {
            super.onDraw(canvas);
            return;
        }

        // The photo fills the largest centred square; the circle sits just inside it.
        float size = Math.min(getWidth(), getHeight());
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = size / 2 - CIRCLE_WIDTH;
        RectF square = new RectF(centerX - size / 2, centerY - size / 2, centerX + size / 2, centerY + size / 2);

        canvas.save();
        mPath.reset();
        mPath.addCircle(centerX, centerY, radius, Path.Direction.CCW);
        canvas.clipPath(mPath);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(contactBmp, null, square, mPaint);
        canvas.restore();

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(CIRCLE_WIDTH);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(centerX, centerY, radius, mPaint);
    }
}
