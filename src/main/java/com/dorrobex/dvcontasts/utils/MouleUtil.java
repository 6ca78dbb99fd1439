/*
 * Builds the JSON replies that module methods send through their UZModuleContext, and offers two
 * file helpers. Every reply carries a boolean status. The success overloads put the extra fields
 * beside status. The error overloads send a bare status object and put the fields, such as msg, in
 * the separate error object. The file helpers read an image from a path and write one as a PNG
 * under external storage.
 */
package com.dorrobex.dvcontasts.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MouleUtil {

	/**
	 * 成功回调 {status:true}
	 */
	public static void succes(UZModuleContext moduleContext) {
		succes(moduleContext, new HashMap<String, Object>(), true);
	}

	/**
	 * 成功回调 {status:true} 并带上给定的字段
	 */
	public static void succes(UZModuleContext moduleContext, HashMap<String, Object> par, boolean delete) {
		moduleContext.success(status(true, par), delete);
	}

	/**
	 * 失败回调 {status:false}, err {msg}
	 */
	public static void error(UZModuleContext moduleContext, String msg) {
		HashMap<String, Object> par = new HashMap<String, Object>();
		par.put("msg", msg);
		error(moduleContext, par, true);
	}

	/**
	 * 失败回调 {status:false}, err 为给定的字段
	 */
	public static void error(UZModuleContext moduleContext, HashMap<String, Object> par, boolean delete) {
		// The error fields go in the second argument, not in the status object, so the reply is
		// {status:false} with the fields beside it.
		moduleContext.error(status(false, null), new JSONObject(par), delete);
	}

	private static JSONObject status(boolean status, Map<String, Object> par) {
		JSONObject ret = par == null ? new JSONObject() : new JSONObject(par);
		try {
			// The status key overwrites any status entry already in par.
			ret.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 读取路径上的图片，路径为空或文件不存在时返回 null
	 */
	public static Bitmap getBitmap(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		// The stream is closed on every path, and any IOException, including a missing file,
		// becomes null.
		try (FileInputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 把图片存成 PNG 文件，返回文件路径
	 */
	public static String saveBitmap(Bitmap bitmap) {
		File dir = new File(UZUtility.getExternaStoragePath() + "DVContacts");
		dir.mkdirs();
		try {
			// createTempFile puts a unique part between photo and .png, so earlier files are never
			// overwritten.
			File file = File.createTempFile("photo", ".png", dir);
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
