/*
 * Thin logcat wrapper under Constant.TAG in which every level method is gated by the compile-time
 * flag debug. With debug false, these calls, including AgoraModule's error log on close, print
 * nothing.
 */
package com.uzmap.pkg.uzmodules.agora;

import android.util.Log;

import com.uzmap.pkg.uzmodules.agora.propeller.Constant;

public class Logger {
	
	public static final boolean debug = false;
	
	public static void debug(String msg) {
		if (debug)
			Log.d(Constant.TAG, msg);
	}
	
	public static void warn(String msg) {
		if (debug)
			Log.w(Constant.TAG, msg);
	}
    
    public static void error(String msg) {
		if (debug)
			Log.e(Constant.TAG, msg);
	}
    
	public static void info(String msg) {
		if (debug)
			Log.i(Constant.TAG, msg);
	}

	public static void trace(String msg) {
		if (debug)
			Log.v(Constant.TAG, msg);
	}

	/**
	 * Not gated by debug, so it always builds the string.
	 */
	public static String getStackTraceString(Exception e) {
		return Log.getStackTraceString(e);
	}
	
}
