/*
 * Wraps android.util.Log with one fixed tag so callers can log through short static calls, and
 * adds two extras. A timer logs the whole seconds since its previous call, and a file writer
 * appends time-stamped lines to a log file on external storage. The file writer runs only while a
 * mutable static flag, changed through setDebug, is true. The timer keeps its last timestamp in a
 * shared static field, so calls from different places measure from each other.
 */
package com.dorrobex.dvcontasts.utils;

import android.util.Log;

import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
	private static final String TAG = "DVContacts";
	private static final boolean DEBUG = true; // 调试模式
	static long sLastTimeCamp = System.currentTimeMillis();
	/**
	 * Used only by nowTimeFormatStr; the time part uses hyphens instead of colons between hours,
	 * minutes and seconds.
	 */
	private static DateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH-mm-ss", Locale.getDefault());

	/**
	 * 使用指定TAG的一般日志信息<br>
	 * 
	 * @param info
	 *            日志信息
	 */
	public static void log(String tag, String info) {
		// Appending an empty string turns a null info into the text "null", so Log never receives
		// a null message; the other log methods do the same.
		Log.i(tag, info + "");
	}

	/**
	 * 一般日志信息<br>
	 * 
	 * @param info
	 *            日志信息
	 */
	public static void logi(String info) {
		Log.i(TAG, info + "");
	}

	/**
	 * 调试日志信息<br>
	 * 
	 * @param info
	 *            日志信息
	 */
	public static void logd(String info) {
		Log.d(TAG, info + "");
	}

	/**
	 * 警告日志信息<br>
	 * 
	 * @param info
	 *            日志信息
	 */
	public static void logw(String info) {
		Log.w(TAG, info + "");
	}

	/**
	 * 错误日志信息<br>
	 * 
	 * @param info
	 *            日志信息
	 */
	public static void loge(String info) {
		Log.e(TAG, info + "");
	}

	/**
	 * 系统调用日志信息<br>
	 * 
	 * @param info
	 *            日志信息
	 */
	public static void logv(String info) {
		Log.v(TAG, info + "");
	}

	/**
	 * 处理@timeomeout标记的函数的耗时<br>
	 * 调用此函数时请打印调用此函数的行数<br>
	 * 如<code>logTimeCamp(new Exception().getStackTrace()[0].getLineNumber() + "");</code>
	 * 
	 * @param info
	 *            行数或者是函数的描述
	 */
	public static void logTimeCamp(String info) {
		long now = System.currentTimeMillis();
		// Integer division truncates, so 1999 ms elapsed logs as "1s" and any gap under a second
		// logs as "0s".
		int differ = (int) ((now - sLastTimeCamp) / 1000);
		// The timestamp is updated before logging, so the next call measures from this one.
		sLastTimeCamp = now;
		Log.v(TAG, differ + "s, " + info);
	}

	private static String nowTimeFormatStr() {
		return formatter.format(new Date());
	}

	/**
	 * 将带时间的日志追加写入外部存储的 .timer/info.log
	 * 
	 * @param infoString
	 *            日志信息
	 */
	public static final void writeToFile(String infoString) {
		if (IN_DEBUG) {
			logv(infoString);

			try {
				// The storage path is joined to ".timer/" with no separator added.
				String sdStr = UZUtility.getExternaStoragePath();
				String filePath = sdStr + ".timer/";
				File file = new File(filePath, "info.log");
				// Missing directories are created first; without them the FileOutputStream
				// constructor throws and the catch below swallows it.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				// The true flag opens the file in append mode, and try-with-resources closes the
				// stream even when the write throws.
				try (FileOutputStream fout = new FileOutputStream(file, true)) {
					String msg = nowTimeFormatStr();
					msg = msg + ":" + infoString + "\n";
					// getBytes encodes with the platform default charset.
					fout.write(msg.getBytes());
					fout.flush();
				}
			} catch (Exception e) {
				// Every failure is only printed, so the caller never learns that the line was not
				// written.
				e.printStackTrace();
			}
		}
	}

	public static void setDebug(boolean debug) {
		// Affects only writeToFile; the other log methods always write to Log.
		IN_DEBUG = debug;
	}

	/**
	 * Starts as true, so file writes happen until setDebug(false) is called.
	 */
	private static boolean IN_DEBUG = true; // 控制是否写入日志文件
}
