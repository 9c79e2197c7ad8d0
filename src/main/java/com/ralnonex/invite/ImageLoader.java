package com.ralnonex.invite;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ralnonex.ui.RalnonexAvatar;
import com.ralnonex.utils.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lazy contact pictures for list rows. A photo "url" is either a phone-book contact id (digits)
 * or a web address (Facebook picture). Loaded pictures are kept in a MemoryCache; a recycled row
 * only gets the picture it asked for last.
 */
public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();
    private static final int TIMEOUT_MS = 30000;

    private MemoryCache memoryCache;
    private ContentResolver contentResolver;
    // the photo each avatar asked for last
    private Map<RalnonexAvatar, String> avatars = Collections.synchronizedMap(new WeakHashMap<RalnonexAvatar, String>());

    public ImageLoader(Context context) {
        memoryCache = new MemoryCache(context);
        contentResolver = context.getContentResolver();
    }

    /**
     * Downloads a picture from the web; null on any failure.
     */
    public static Bitmap loadContactPhoto(String photoUrl) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(photoUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot load photo " + photoUrl + ": " + e);
            return null;
        }
    }

    /**
     * Shows the default avatar at once, and the contact's picture once it is loaded. An empty url
     * keeps the default avatar.
     */
    public void displayImage(String photoUrl, RalnonexAvatar avatar, String name) {
        if (photoUrl == null || photoUrl.length() == 0) {
            avatars.remove(avatar);
            avatar.setContactBitmap(null);
            return;
        }
        avatars.put(avatar, photoUrl);
        Bitmap bmp = memoryCache.get(photoUrl);
        avatar.setContactBitmap(bmp);
        if (bmp == null) {
            Log.i(TAG, "loading photo of " + name);
            new LoadPhotoTask(photoUrl, avatar).execute();
        }
    }

    private class LoadPhotoTask extends AsyncTask<Void, Void, Bitmap> {
        private String photoUrl;
        private RalnonexAvatar avatar;

        LoadPhotoTask(String photoUrl, RalnonexAvatar avatar) {
            this.photoUrl = photoUrl;
            this.avatar = avatar;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bmp;
            if (photoUrl.matches("\\d+")) {
                bmp = RalnonexAvatar.loadContactPhoto(contentResolver, Long.parseLong(photoUrl));
            } else {
                bmp = loadContactPhoto(photoUrl);
            }
            if (bmp != null) {
                memoryCache.put(photoUrl, bmp);
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            if (bmp != null && photoUrl.equals(avatars.get(avatar))) {
                avatar.setContactBitmap(bmp);
            }
        }
    }
}
