package com.ralnonex;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Gives YuvImage the JPEG encoder of a device, which Robolectric lacks: there compressToJpeg
 * writes nothing and answers false, so a camera frame never becomes a picture. As on a device, the
 * NV21 samples are taken as JPEG's YCbCr.
 */
@Implements(YuvImage.class)
public class RealYuvImage {

	@Implementation
	protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets,
			int[] strides, int quality, OutputStream stream, byte[] storage) {
		if (format != ImageFormat.NV21) {
			return false;
		}
		int[] colors = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int luma = yuv[offsets[0] + y * strides[0] + x] & 0xff;
				int vu = offsets[1] + y / 2 * strides[1] + x / 2 * 2;
				int cr = (yuv[vu] & 0xff) - 128;
				int cb = (yuv[vu + 1] & 0xff) - 128;
				colors[y * width + x] = Color.rgb(channel(luma + 1.402 * cr),
						channel(luma - 0.344136 * cb - 0.714136 * cr), channel(luma + 1.772 * cb));
			}
		}
		return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}

	private static int channel(double value) {
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}
}
