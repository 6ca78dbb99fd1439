/*
 * Maps between Android WebView console message levels and android.util.Log priorities, and writes
 * messages to logcat at a chosen priority. The two converters are not exact inverses. For example,
 * TIP becomes Log.DEBUG, and Log.DEBUG converts back to DEBUG, not TIP. log() routes each priority
 * to one of the tag-taking helpers under the fixed tag "app3c".
 */
package com.uzmap.pkg.a.h;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.ConsoleMessage.MessageLevel;

public class LogHelper {
	
	/**
	 * LOG and any level without its own case give Log.INFO.
	 */
	public static int toPriority(MessageLevel level) {
		int priority = Log.INFO;
		switch (level) {
		case DEBUG:
		case TIP:
			priority = Log.DEBUG;
			break;
		case WARNING:
			priority = Log.WARN;
			break;
		case ERROR:
			priority = Log.ERROR;
			break;
		case LOG:
		default:
			priority = Log.INFO;
		}
		return priority;
	}
	
	/**
	 * Priorities with no case, such as Log.VERBOSE or Log.ASSERT, fall back to LOG.
	 */
	public static MessageLevel toMessageLevel(int priority) {
		MessageLevel level = ConsoleMessage.MessageLevel.LOG;
		switch (priority) {
		case Log.DEBUG:
			level = ConsoleMessage.MessageLevel.DEBUG;
			break;
		case Log.WARN:
			level = ConsoleMessage.MessageLevel.WARNING;
			break;
		case Log.INFO:
			level = ConsoleMessage.MessageLevel.LOG;
			break;
		case Log.ERROR:
			level = ConsoleMessage.MessageLevel.ERROR;
			break;
		default:
		}
		return level;
	}

	/**
	 * Unknown priorities are written as info, so every call produces a log line.
	 */
	public static void log(int priority, String msg) {
		switch (priority) {
		case Log.DEBUG:
			debug("app3c", msg);
			break;
		case Log.INFO:
			info("app3c", msg);
			break;
		case Log.WARN:
			warn("app3c", msg);
			break;
		case Log.ERROR:
			error("app3c", msg);
			break;
		default:
			info("app3c", msg);
			break;
		}
	}

	/**
	 * Uses the tag "acw" rather than the "app3c" tag used by log().
	 */
	public static void warn(String msg) {
		warn("acw", msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

}
