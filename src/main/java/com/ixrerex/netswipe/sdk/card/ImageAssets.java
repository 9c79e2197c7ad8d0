package com.ixrerex.netswipe.sdk.card;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import java.util.HashMap;

/**
 * The scanner's images, made in code and cached. Each is a placeholder: one filled rectangle of
 * its own colour, sized in dp for the current density.
 */
public class ImageAssets {
	public static final String FRAME = "frame";
	public static final String TITLE_ICON = "title_icon";
	public static final String VISA_LOGO = "visa_logo";
	public static final String MASTER_CARD_LOGO = "master_card_logo";
	public static final String DINERS_CLUB_LOGO = "diners_club_logo";
	public static final String DISCOVER_LOGO = "discover_logo";
	public static final String AMERICAN_EXPRESS_LOGO = "american_express_logo";
	public static final String CARD_ICON = "card_icon";
	public static final String CLOSE_ICON = "close_icon";
	public static final String TORCH_ICON = "torch_icon";
	public static final String CAMERA_SWITCH_ICON = "camera_switch_icon";

	/**
	 * Width and height in dp and colour of each image.
	 */
	private static final HashMap<String, int[]> shapes = new HashMap<String, int[]>();
	private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private static float density = 1;

	static {
		shapes.put(FRAME, new int[] { 6, 48, Color.WHITE });
		shapes.put(TITLE_ICON, new int[] { 32, 32, Color.rgb(0x4c, 0xaf, 0x50) });
		shapes.put(VISA_LOGO, new int[] { 56, 36, Color.rgb(0x1a, 0x1f, 0x71) });
		shapes.put(MASTER_CARD_LOGO, new int[] { 56, 36, Color.rgb(0xeb, 0x00, 0x1b) });
		shapes.put(DINERS_CLUB_LOGO, new int[] { 56, 36, Color.rgb(0x00, 0x79, 0xbe) });
		shapes.put(DISCOVER_LOGO, new int[] { 56, 36, Color.rgb(0xff, 0x60, 0x00) });
		shapes.put(AMERICAN_EXPRESS_LOGO, new int[] { 56, 36, Color.rgb(0x2e, 0x77, 0xbb) });
		shapes.put(CARD_ICON, new int[] { 32, 20, Color.rgb(0x60, 0x60, 0x60) });
		shapes.put(CLOSE_ICON, new int[] { 24, 24, Color.rgb(0xe5, 0x39, 0x35) });
		shapes.put(TORCH_ICON, new int[] { 24, 24, Color.rgb(0xff, 0xd6, 0x00) });
		shapes.put(CAMERA_SWITCH_ICON, new int[] { 24, 24, Color.rgb(0x00, 0xbc, 0xd4) });
	}

	/**
	 * A new density drops the images made for the old one.
	 */
	public static void setDensity(float newDensity) {
		if (newDensity != density) {
			density = newDensity;
			clear();
		}
	}

	public static Bitmap getBitmap(String key) {
		Bitmap bitmap = cache.get(key);
		if (bitmap == null) {
			int[] shape = shapes.get(key);
			bitmap = Bitmap.createBitmap((int) (shape[0] * density + 0.5f),
					(int) (shape[1] * density + 0.5f), Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(shape[2]);
			cache.put(key, bitmap);
		}
		return bitmap;
	}

	/**
	 * The bitmap turned by degrees, cached under cacheKey.
	 */
	public static Bitmap rotate(Bitmap bitmap, float degrees, String cacheKey) {
		Bitmap rotated = cache.get(cacheKey);
		if (rotated == null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			cache.put(cacheKey, rotated);
		}
		return rotated;
	}

	/**
	 * Forgets the cached images; views still showing one keep it.
	 */
	public static void clear() {
		cache.clear();
	}
}
