/*
 * Shows an image cropped to the largest centred circle, optionally darkened by a translucent black
 * disc. setUseMask redraws only when the flag actually changes.
 */
package com.uzmap.pkg.uzmodules.agora.openvcall.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * 圆形头像, 未接通时盖一层半透明遮罩
 */
public class CircleImage extends ImageView {
	private final Path mClip = new Path();
	private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mUseMask;

	public CircleImage(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
		mMaskPaint.setColor(0x99000000);
	}

	public void setUseMask(boolean useMask) {
		if (mUseMask != useMask) {
			mUseMask = useMask;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f;
		mClip.reset();
		mClip.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
		// save and restore keep the clip from reaching anything drawn after this view. The mask
		// reuses the same circle, so it darkens only the image.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		if (mUseMask) canvas.drawPath(mClip, mMaskPaint);
		canvas.restore();
	}
}
