/*
 * Draws three dots in a row with one of them highlighted. Once started, it moves the highlight one
 * dot every 400 ms and wraps after the last. The view posts itself as a Runnable and removes those
 * posts when it is detached, so ticking stops.
 */
package com.uzmap.pkg.uzmodules.agora.openvcall.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.uzmap.pkg.uzmodules.agora.openvcall.ResourcesId;

/**
 * 等待接听的波纹: 一排圆点, 当前一点填充色, 其余底色, start 后依次轮转
 */
public class CircleLoading extends View implements Runnable {
	private static final int COUNT = 3;
	private static final int STEP_MS = 400;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mRadius = ResourcesId.dipToPix(4);
	private int mPageColor;
	private int mFillColor;
	private int mCurrentItem;

	public CircleLoading(Context context) {
		super(context);
	}

	public void setPageColor(int color) {
		mPageColor = color;
		invalidate();
	}

	public void setFillColor(int color) {
		mFillColor = color;
		invalidate();
	}

	public void setCurrentItem(int item) {
		// The modulo keeps the index in 0 to 2, so run can keep adding one indefinitely.
		mCurrentItem = item % COUNT;
		invalidate();
	}

	public void start() {
		// Removing first means repeated start calls leave a single pending tick instead of
		// stacking several.
		removeCallbacks(this);
		postDelayed(this, STEP_MS);
	}

	@Override
	public void run() {
		setCurrentItem(mCurrentItem + 1);
		postDelayed(this, STEP_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted size is six radii per dot wide by two radii tall. With the 4dp radius that is
		// 72dp by 8dp.
		setMeasuredDimension(getDefaultSize(mRadius * 6 * COUNT, widthMeasureSpec), resolveSize(mRadius * 2, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float gap = mRadius * 4;
		// Dots sit four radii apart and are centred as a group. With three dots, the first sits
		// one gap left of the middle.
		float x = getWidth() / 2f - gap * (COUNT - 1) / 2;
		for (int i = 0; i < COUNT; i++) {
			mPaint.setColor(i == mCurrentItem ? mFillColor : mPageColor);
			canvas.drawCircle(x + gap * i, getHeight() / 2f, mRadius, mPaint);
		}
	}
}
