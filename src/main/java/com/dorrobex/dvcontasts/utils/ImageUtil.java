/*
 * Shrinks a bitmap so its longer side is at most 480 pixels, then passes it through JPEG at
 * quality 80 and returns the decoded result. One shared instance is created lazily.
 */
package com.dorrobex.dvcontasts.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageUtil {
	private static final int MAX_SIDE = 480; // 头像最长边
	private static final int QUALITY = 80; // JPEG 质量
	private static ImageUtil sInstance;

	public static synchronized ImageUtil getIntance() {
		if (sInstance == null) {
			sInstance = new ImageUtil();
		}
		return sInstance;
	}

	/**
	 * 把头像缩到最长边不超过 MAX_SIDE，再按 QUALITY 压缩；null 原样返回
	 */
	public Bitmap compressImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		// The scale is capped at 1, so small images are never enlarged. For example, 600x300 gives
		// 480/600 = 0.8, which makes 480x240.
		float scale = Math.min(1f, (float) MAX_SIDE / Math.max(image.getWidth(), image.getHeight()));
		Bitmap scaled = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
				Math.max(1, Math.round(image.getHeight() * scale)), true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, baos);
		byte[] bytes = baos.toByteArray();
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
