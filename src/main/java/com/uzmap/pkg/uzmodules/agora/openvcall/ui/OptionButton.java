/*
 * Builds an icon button with a text label underneath. StatusRes holds the off and on drawables and
 * the background colours. setCheked swaps between these sets whenever the checked state changes,
 * and init applies the off set when the button is built.
 */
package com.uzmap.pkg.uzmodules.agora.openvcall.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzmodules.agora.openvcall.ResourcesId;
import com.uzmap.pkg.uzmodules.agora.openvcall.TalkingView;

public class OptionButton extends LinearLayout {
	/**
	 * These sizes are copied once from TalkingView when the class loads.
	 */
	static int ICON_SIZE = TalkingView.ICON_SIZE;
	static int BUTTON_SIZE = TalkingView.BUTTON_SIZE;

	public static class StatusRes {
		/**
		 * An image id of -1 means no icon, because images are only applied when the id is greater
		 * than 0.
		 */
		public int off_image_id = -1;
		public int on_image_id = -1;
		public int off_bg_color = 0;
		public int on_bg_color = -1;
	}

	private StatusRes _statusRes;

	private boolean _checked;

	private ImageView mImage;
	private TextView mText;

	public OptionButton(Context context, StatusRes statusRes) {
		super(context);
		setOrientation(VERTICAL);
		_statusRes = statusRes;
		init();
	}

	public void init() {
		if (_statusRes == null) _statusRes = new StatusRes();

		mImage = new ImageView(getContext());
		setIconBgColor(_statusRes.off_bg_color);

		// Equal padding centres the icon in the button; for example, BUTTON_SIZE 60 and ICON_SIZE
		// 40 give 10 px on each side.
		int pading = (BUTTON_SIZE - ICON_SIZE) / 2;
		mImage.setPadding(pading, pading, pading, pading);

		LayoutParams flp = new LayoutParams(BUTTON_SIZE, BUTTON_SIZE);
		flp.gravity = Gravity.CENTER;

		mImage.setLayoutParams(flp);
		addView(mImage);

		mText = new TextView(getContext());
		mText.setTextColor(Color.WHITE);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mText.setGravity(Gravity.CENTER);

		LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		llp.topMargin = ResourcesId.dipToPix(5);
		mText.setLayoutParams(llp);
		addView(mText);

		if (_statusRes.off_image_id > 0) setIconResource(_statusRes.off_image_id);
	}

	public void setIconResource(int resId) {
		mImage.setImageResource(resId);
	}

	public void setIconBgColor(int color) {
		mImage.setBackground(ResourcesId.makeColorDrawable(color));
	}

	public void setText(String text) {
		mText.setText(text);
	}

	/**
	 * Does nothing unless the state changes. Because _checked starts false, a first call with
	 * false leaves the button as init set it up. The icon is only replaced when the id is greater
	 * than 0, but the background is always updated.
	 */
	public void setCheked(boolean checked) {
		if (_checked != checked) {
			_checked = checked;

			int resId;
			if (_checked) {
				resId = _statusRes.on_image_id;
			} else {
				resId = _statusRes.off_image_id;
			}

			if (resId > 0) setIconResource(resId);
			setIconBgColor(_checked ? _statusRes.on_bg_color
					: _statusRes.off_bg_color);
		}
	}
}
