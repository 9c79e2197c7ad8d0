/*
 * Thin wrapper over android.util.Log whose methods write only when one of two compile-time flags
 * is true. Both flags are false and final, so every call does nothing. If both were true, each
 * message would be written twice, once per flag.
 */
package com.ralnonex.utils;

public class Log {
	
	public static final boolean TRACE_MODE = false; 
	
	public static final boolean TESTING_TRACE_MODE = false;
	
	/**
	 * The same two-flag check repeats in each method below; only the android.util.Log level
	 * changes.
	 */
	public static void v(String tag, String message) {
		if (TESTING_TRACE_MODE) {
			android.util.Log.v(tag, message);
		}
		if (TRACE_MODE) {
			android.util.Log.v(tag, message);
		}
	}
	
	public static void w(String tag, String message) {
		if (TESTING_TRACE_MODE) {
			android.util.Log.w(tag, message);
		}
		if (TRACE_MODE) {
			android.util.Log.w(tag, message);
		}
	}

	public static void e(String tag, String message) {
		if (TESTING_TRACE_MODE) {
			android.util.Log.e(tag, message);
		}
		if (TRACE_MODE) {
			android.util.Log.e(tag, message);
		}
	}

	public static void i(String tag, String message) {
		if (TESTING_TRACE_MODE) {
			android.util.Log.i(tag, message);
		}
		if (TRACE_MODE) {
			android.util.Log.i(tag, message);
		}
	}

	public static void d(String tag, String message) {
		if (TESTING_TRACE_MODE) {
			android.util.Log.d(tag, message);
		}
		if (TRACE_MODE) {
			android.util.Log.d(tag, message);
		}
	}

}
