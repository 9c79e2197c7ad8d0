/*
 * Keeps a rotating cache of file pairs, one end-call file and one in-call file per slot, named
 * prefix, underscore, slot number, in app-private storage. The pair count, last-written slot and
 * total byte size live in the default SharedPreferences, with each slot's size under fileSize
 * followed by its slot number. addFilePair picks the next slot, evicting when full, then writes
 * both files; deleteFilesAtIndex removes a slot and lowers the counters; readFile reads one file
 * back as a String.
 */
package com.ralnonex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

@SuppressLint("ParserError")
public class RalnonexFileCache {
	
	private static final String TAG = RalnonexFileCache.class.getSimpleName();
	
	private static final String KEY_FILE_NUM = "fileNumber";
	
	/**
	 * Slot numbers wrap modulo this value, so files are written only to slots 0 to 4.
	 */
	public static final int MAX_CACHED_CALL_NUM = 5;
	
	public static final String SEPARATOR = "_";
	
	public static final String KEY_FILE_INDEX = "fileIndex";
	
	public static final String CACHED_FILE_PREFIX_IN_CALL = "cachedFileInCall";
	
	public static final String CACHED_FILE_PREFIX_END_CALL = "cachedFileEndCall";
	
	/**
	 * When true, the 10 KB total also blocks a plain append and forces an eviction.
	 */
	public static boolean shouldLimitBySize = false;

	private static final int MAX_CACHED_CALL_SIZE = 1024 * 10; // 10kb
	
	private static final String KEY_FILE_SIZE = "fileSize";

	/**
	 * Set by addFilePair and deleteFilesAtIndex; sizeAtIndex reads it, so it needs one of those
	 * called first.
	 */
	private static SharedPreferences prefs = null;

	public static void addFilePair( Context context, String endCallData,
			String inCallData) {
		
		// Counters are committed before the files are written, so a failed write still leaves them
		// advanced.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int num = prefs.getInt(KEY_FILE_NUM, 0);
		// Default -1 makes the first write land in slot (-1 + 1) % 5 = 0.
		int index = prefs.getInt(KEY_FILE_INDEX, -1);
		int size = prefs.getInt(KEY_FILE_SIZE, 0);
		// Byte lengths use the platform default charset, matching the getBytes calls that write
		// the files.
		int length = endCallData.getBytes().length
				+ inCallData.getBytes().length;

		boolean enoughRoom = (num < MAX_CACHED_CALL_NUM);
		if (shouldLimitBySize) {
			enoughRoom &= (size + length <= MAX_CACHED_CALL_SIZE);
		}

		if (!enoughRoom) {
			size += length;
			// The slot to evict is the one about to be reused; with num 5 and index 4, slot 0 is
			// cleared and rewritten.
			int i = (index + 1) % MAX_CACHED_CALL_NUM;
			boolean shouldClean = (num >= MAX_CACHED_CALL_NUM);
			if (shouldLimitBySize) {
				shouldClean |= (size > MAX_CACHED_CALL_SIZE);
			}
			// After the first pass only the count is rechecked, so an eviction caused by size
			// alone removes one slot.
			while (shouldClean) {
				if (!deleteFilesAtIndex(i, context)) {
					Log.e(TAG,
							"Unable to delete file index at " + i);
				}
				size -= sizeAtIndex(i);
				num--;
				i++;
				shouldClean = (num >= MAX_CACHED_CALL_NUM);
			}
			// These writes replace the count and size that deleteFilesAtIndex stored during the
			// loop.
			prefs.edit().putInt(KEY_FILE_INDEX, (index + 1) % MAX_CACHED_CALL_NUM)
					.commit();
			prefs.edit().putInt(KEY_FILE_NUM, num + 1).commit();
			prefs.edit().putInt(KEY_FILE_SIZE, size).commit();
		} else {
			prefs.edit().putInt(KEY_FILE_SIZE, size + length).commit();
			prefs.edit().putInt(KEY_FILE_NUM, num + 1).commit();
			prefs.edit().putInt(KEY_FILE_INDEX, (index + 1) % MAX_CACHED_CALL_NUM)
					.commit();
		}

		try {
			// Reads back the slot just committed above, always 0 to 4 here.
			int i = prefs.getInt(KEY_FILE_INDEX, 0);
			String endFileName = CACHED_FILE_PREFIX_END_CALL + SEPARATOR + i;
			String inFileName = CACHED_FILE_PREFIX_IN_CALL + SEPARATOR + i;

			// Clearing any old files first means the new pair replaces, not appends to, the slot's
			// contents.
			deleteFile(context, endFileName);
			deleteFile(context, inFileName);

			FileOutputStream endCallFos = context.openFileOutput(endFileName,
					Context.MODE_PRIVATE);
			try {
				endCallFos.write(endCallData.getBytes());
			} finally {
				endCallFos.close();
			}
			FileOutputStream inCallFos = context.openFileOutput(inFileName,
					Context.MODE_PRIVATE);
			try {
				inCallFos.write(inCallData.getBytes());
			} finally {
				inCallFos.close();
			}
			// Per-slot size lets later evictions subtract exactly what this pair added.
			prefs.edit().putInt(KEY_FILE_SIZE + i, length).commit();
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	public static boolean deleteFile(Context context, String fileName) {
		return context.deleteFile(fileName);
	}

	/**
	 * Lowers the stored count and size even when the files are absent; when the count drops from 1
	 * to 0 the index returns to -1 so the next add starts at slot 0. The && short-circuits, so if
	 * the end-call delete fails the in-call file stays and false is returned.
	 */
	public static boolean deleteFilesAtIndex(int index, Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int num = prefs.getInt(KEY_FILE_NUM, 0);
		int priorSize = prefs.getInt(KEY_FILE_SIZE, 0);
		prefs.edit().putInt(KEY_FILE_NUM, num - 1).commit();
		prefs.edit().putInt(KEY_FILE_SIZE, priorSize - sizeAtIndex(index))
				.commit();

		if (num == 1) {
			prefs.edit().putInt(KEY_FILE_INDEX, -1).commit();
		}

		String endFileName = CACHED_FILE_PREFIX_END_CALL + SEPARATOR
				+ index;
		String inFileName = CACHED_FILE_PREFIX_IN_CALL + SEPARATOR + index;

		return context.deleteFile(endFileName) && context.deleteFile(inFileName);
	}

	/**
	 * Returns null when the file cannot be opened or a read fails, and an empty String for an
	 * empty file.
	 */
	public static String readFile(Context context, String fileName) {
		String result = null;
		StringBuffer sb = new StringBuffer();
		FileInputStream inputStream = null;
		try {
			inputStream = context.openFileInput(fileName);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "unable to open file " + fileName);
			return null;
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(
				inputStream));
		if (inputStream != null) {
			try {
				String line;
				while ((line = br.readLine()) != null) {
					// The part before the first underscore picks the mode: end-call files are
					// joined with no line breaks, all others keep one newline per line.
					if (fileName.split(SEPARATOR)[0]
							.equals(CACHED_FILE_PREFIX_END_CALL)) {
						sb.append(line);
					} else {
						sb.append(line + '\n');
					}
				}
				inputStream.close();
			} catch (IOException e) {
				Log.e(TAG,
						"error reading file : " + fileName);
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
				return null;
			}

			// Only in-call files lose the final newline; "a\nb\n" becomes "a\nb", and Math.max
			// keeps an empty buffer at "".
			if (fileName.split(SEPARATOR)[0]
					.equals(CACHED_FILE_PREFIX_IN_CALL)) {
				result = sb.toString().substring(0, Math.max(0, sb.toString().length() - 1));
			} else {
				result = sb.toString();
			}

		}
		return result;
	}

	/**
	 * Returns 0 for a slot with no stored size.
	 */
	private static int sizeAtIndex(int index) {
		return prefs.getInt(KEY_FILE_SIZE + index, 0);
	}

}
