/*
 * Static helpers for an Android app, grouped by task and sharing no state except the nested
 * calculator's two zone limits. Stream helpers turn an InputStream into text or bytes. Contact
 * lookups go from an email address to a contact ID, then to that contact's photo URI or raw photo
 * stream. The other helpers build a share intent, a gradient background, a connectivity check and
 * UI-thread spinner animations, and SensitivityCalc maps a measured value to one of three integer
 * codes using thresholds scaled to the device model.
 */
package com.ralnonex.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ralnonex.DeviceManager.ModelValues;
import com.ralnonex.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class RalnonexUtils {

    private static final String TAG = RalnonexUtils.class.getSimpleName();

    /**
     * Returns "" for a null stream; otherwise it closes the stream even when reading fails. Each
     * line gets "\n" appended, so "a\r\nb" becomes "a\nb\n".
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        String output = "";
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is, "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } finally {
                is.close();
            }
            output = sb.toString();
        }
        return output;
    }

    /**
     * Returns an explicit share intent for the first installed activity named
     * com.twitter.android.PostActivity. The match is on class name only. When nothing matches, it
     * returns a view intent aimed at the stock browser component, or at any browser when that is
     * missing. Both carry the formatted invite text, not the placeholder used for the query.
     */
    public static Intent findTwitterClient(Context context) {

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        // This placeholder text and the plain-text type exist only so the query below finds every
        // ACTION_SEND handler; matching activities get a fresh intent with the real text.
        intent.putExtra(Intent.EXTRA_TEXT, "it works");
        intent.setType("text/plain");

        String twittName = String.format(context.getString(R.string.invite_friend_twitter_content), context.getString(R.string.invite_link_twitter));
        List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : matches) {

            if ("com.twitter.android.PostActivity".equals(info.activityInfo.name)) {
                ActivityInfo activity = info.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(name);
                intent.putExtra(Intent.EXTRA_TEXT, twittName);
                return intent;
            }
        }
        // no native twitter client: fall back to the web intent in the browser
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + twittName));
        intent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // If the fixed browser component does not resolve, clearing the component and the launcher
        // category leaves an implicit ACTION_VIEW intent that any installed browser can handle.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setComponent(null);
            intent.removeCategory(Intent.CATEGORY_LAUNCHER);
        }
        return intent;

    }

    public static byte[] getBytes(InputStream is) throws IOException {

        int len;
        int size = 4096;
        byte[] buf;

        // available() on a ByteArrayInputStream is its remaining byte count, so one read fills the
        // buffer exactly, as for streams from openPhoto. When nothing remains, the array is empty.
        if (is instanceof ByteArrayInputStream) {
            size = is.available();
            buf = new byte[size];
            len = is.read(buf, 0, size);
        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            buf = new byte[size];
            // Other streams are copied in 4096-byte chunks until read returns -1; the result is
            // trimmed to the bytes actually read.
            while ((len = is.read(buf, 0, size)) != -1)
                bos.write(buf, 0, len);
            buf = bos.toByteArray();
        }
        return buf;
    }

    /**
     * Despite its name, this returns the CONTACT_ID of the first email row matching exactly, which
     * getContactPhotoUri(long) accepts. It returns 0 when the cursor is null or nothing matches.
     */
    public static long getContactPhotoId(Context context, String email) {


        long photoId = 0;

        Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

        String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID};

        String selection = ContactsContract.CommonDataKinds.Email.DATA + " = ? ";

        Log.i(TAG, "search contact photo id" + selection);

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, new String[]{email}, null);


        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String id = cursor.getString(0);
                Log.i(TAG, "photo id for " + email + ": " + id);
                // A contact ID that is not a number would throw NumberFormatException here.
                photoId = Long.parseLong(id);
            }
            cursor.close();
        }


        return photoId;
    }


    /**
     * Builds the contact URI with the ID appended and then the "photo" directory; for ID 42 that
     * is the contacts content URI followed by "/42/photo". The contacts provider is not queried
     * here.
     */
    public static Uri getContactPhotoUri(long contactID) {

        Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);
        Uri photo = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

        Log.d(TAG, "photo uri " + photo);

        return photo;

    }


    /**
     * Same lookup as getContactPhotoId, but it returns the photo URI of the first matching contact
     * or null when none matches. Only the CONTACT_ID column of the projection is read.
     */
    public static Uri getContactPhotoUri(Context context, String email) {


        Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

        String[] projection = new String[]{ContactsContract.CommonDataKinds.Email._ID,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID};

        String selection = ContactsContract.CommonDataKinds.Email.DATA + " = ? ";

        Uri photo = null;

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, new String[]{email}, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int index = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
            String id = cursor.getString(index);
            long contactId = Long.parseLong(id);
            photo = RalnonexUtils.getContactPhotoUri(contactId);
        }
        cursor.close();

        return photo;
    }

    public static Drawable getWhiteBackgroundWithGradient(Context context) {

        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        // Two colours give a vertical gradient from the white resource at the top to white_end at
        // the bottom.
        int[] colors = {context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.white_end)};
        GradientDrawable gd = new GradientDrawable(orientation, colors);


        return gd;
    }

    public static boolean isNetworkAvailable(Context context) {

        // Returns false only when both the mobile and the Wi-Fi network report a state other than
        // CONNECTED.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetworkAvailable;
        try {
            // getNetworkInfo returns null for a network type the device lacks, so the resulting
            // exception lands in the catch below.
            if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != NetworkInfo.State.CONNECTED
                    && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() != NetworkInfo.State.CONNECTED) {
                return false;
            }
            isNetworkAvailable = true;
        } catch (Exception e) {
            // assume a connection when the status cannot be read
            Log.e(TAG, "exception when trying to get connectivity status");
            isNetworkAvailable = true;
        }
        return isNetworkAvailable;
    }


    /**
     * Opens the photo of the given contact as an InputStream over its raw bytes,
     * or returns null if the contact has no photo.
     */
    public static InputStream openPhoto(ContentResolver contentResolver, long contactId) {

        InputStream res = null;
        Uri photoUri = Uri.withAppendedPath(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                "photo");

        // Reads the same "photo" sub-directory that getContactPhotoUri(long) builds and takes only
        // the thumbnail blob column.
        String[] projection = {ContactsContract.CommonDataKinds.Photo.PHOTO};

        Cursor cursor = contentResolver.query(photoUri,
                projection, null, null, null);
        if (cursor == null) {
            return null;
        }

        try {
            // Only the first row is read. The cursor is closed in finally, and the returned stream
            // holds a copy of the blob in memory.
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    res = new ByteArrayInputStream(data);
                }
            }
        } finally {
            cursor.close();
        }
        return res;
    }


    /**
     * The view lookup and animation run inside runOnUiThread, so callers can start the spinner
     * from a background thread; a missing view is only logged.
     */
    public static void startRefreshingAnimation(final Activity activity, final int imageId) {
        Runnable startAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                ImageView image = (ImageView) activity.findViewById(imageId);

                if (image != null) {
                    image.setVisibility(View.VISIBLE);
                    image.setEnabled(true);
                    Animation rotate = AnimationUtils.loadAnimation(activity, R.anim.rotate);
                    image.startAnimation(rotate);
                } else {
                    Log.i(TAG, "image " + imageId + "is null");
                }
            }
        };
        activity.runOnUiThread(startAnimationRunnable);

    }

    /**
     * Stops the spinner on the UI thread and hides it with INVISIBLE, which keeps its layout
     * space; a missing view is ignored silently.
     */
    public static void stopRefreshingAnimation(final Activity activity, final int imageId) {
        Runnable stopAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                ImageView image = (ImageView) activity.findViewById(imageId);

                if (image != null) {
                    image.clearAnimation();
                    image.setVisibility(View.INVISIBLE);
                }
            }
        };
        activity.runOnUiThread(stopAnimationRunnable);
    }


    public static class SensitivityCalc {
        private static final String TAG = "SensitivityCalc";

        /**
         * Bounds of the red-zone ratio: sensitivity 0 maps to one third and the top level, 4, maps
         * to two thirds.
         */
        private static final double _maxRedZoneRatio = 2.0 / 3.0;
        private static final double _minRedZoneRatio = 1.0 / 3.0;

        private static final int _numberOfSensitivityLevels = 5;
        private static final int MAX_PROGRESS_BAR = 100;
        /**
         * Shared static limits, overwritten by every triToColor call and read only within that
         * call.
         */
        private static double _yellowZoneLimit;
        private static double _greenZoneLimit;


        /**
         * Integer division with a step of 100 / 4 = 25 inverts the bar: 0–24 gives 4, 25–49 gives
         * 3, 50–74 gives 2, 75–99 gives 1 and 100 gives 0. Values above 100 go negative.
         */
        public static int calculateSensitivity(int progressBarValue) {

            int sensitivityLevel = progressBarValue / (MAX_PROGRESS_BAR / (_numberOfSensitivityLevels - 1));
            sensitivityLevel = _numberOfSensitivityLevels - 1 - sensitivityLevel;
            return sensitivityLevel;
        }

        /**
         * For 25, calculateSensitivity returns 3, so the ratio is 3 × (1/3) / 4 + 1/3 ≈ 0.583.
         * With a maxTri of 120, the yellow limit is 70 and the green limit 35. A triValue of 30
         * then gives 9999, 50 gives 8888 and 80 gives 7777.
         */
        public static int triToColor(double triValue, Context context) {

            // first we calculate the sensitivity the progressBar

            int sensitivity = calculateSensitivity(25);

            double maxTri = ModelValues.getCurrentPhoneModelValues().getDeviceTriMaxValue();

            Log.i(TAG, "maxTri = " + Double.toString(maxTri));

            // next we calc the red zone percentage
            // TODO find percentage by sensitivity level so the higher the level - the higher the percentage should be.

            double redZoneRatio = (sensitivity) * (_maxRedZoneRatio - _minRedZoneRatio) / (double) (_numberOfSensitivityLevels - 1) + _minRedZoneRatio;
            Log.i(TAG, "currentRedRatio = " + Double.toString(redZoneRatio));

            // let calculate the limits of the red zone

            _yellowZoneLimit = maxTri * redZoneRatio;
            _greenZoneLimit = _yellowZoneLimit / 2.0;

            Log.i(TAG, "_yellowZoneLimit = " + Double.toString(_yellowZoneLimit));
            Log.i(TAG, "_greenZoneLimit = " + Double.toString(_greenZoneLimit));

            // The default code applies to values above the yellow limit. The inclusive <= checks
            // put a value equal to a limit in the lower zone.
            int color = 7777;
            if (triValue <= _greenZoneLimit) {
                color = 9999;
            } else if (triValue <= _yellowZoneLimit) {
                color = 8888;
            }

            return color;
        }
    }
}
