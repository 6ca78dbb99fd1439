/*
 * Builds the call control panel as one vertical column. At the top is a timer that shows a waiting
 * text until startTimer runs. Below it is a weighted bar with mute, camera and hands-free buttons,
 * and at the bottom is the end-call image. Every click passes the view's TalkingView ID to the
 * single ClickListener. The buttons never toggle themselves: their state changes only when the
 * owner calls switchBtnFreeHands, switchBtnVoiceMute or onSwitchBtnCamera.
 */
package com.uzmap.pkg.uzmodules.agora.openvcall.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.uzmap.pkg.uzmodules.agora.IntentData;
import com.uzmap.pkg.uzmodules.agora.openvcall.ResourcesId;
import com.uzmap.pkg.uzmodules.agora.openvcall.TalkingView;

public class OptionLayout extends LinearLayout implements View.OnClickListener {
	private OptionButton mBtnVoiceMute;
	private OptionButton mBtnFreeHand;
	private OptionButton mBtnSwitchCamera;

	private Timekeeper mTimeStep;

	private ClickListener mOnBtnClickListener;

	public OptionLayout(Context context) {
		super(context);
		// ViewGroups skip their own onDraw by default; this turns that draw pass back on.
		setWillNotDraw(false);

		initButtons(context);
	}

	private void initButtons(Context context) {
		mTimeStep = new Timekeeper(context);
		mTimeStep.setTextColor(0xFF999999);
		// With the "%s" format the elapsed-time string is shown as it is. Until start() is called,
		// the waiting text stays in place.
		mTimeStep.setFormat("%s");
		mTimeStep.setText("等待接听");
		mTimeStep.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mTimeStep.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rlp.gravity = Gravity.CENTER_VERTICAL;
		rlp.topMargin = ResourcesId.dipToPix(10);
		mTimeStep.setLayoutParams(rlp);
		addView(mTimeStep);

		LinearLayout optionbar = new LinearLayout(context);
		optionbar.setOrientation(HORIZONTAL);
		LinearLayout.LayoutParams rlp1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rlp1.gravity = Gravity.CENTER_VERTICAL;
		// A weight of 1 makes the bar fill the vertical space left between the timer and the
		// end-call button.
		rlp1.weight = 1;
		optionbar.setLayoutParams(rlp1);
		addView(optionbar);

		OptionButton.StatusRes statusRes = new OptionButton.StatusRes();
		statusRes.off_image_id = ResourcesId.drawable_mo_agora_btn_voice_mute;
		statusRes.on_image_id = ResourcesId.drawable_mo_agora_btn_voice_mute_on;
		mBtnVoiceMute = new OptionButton(context, statusRes);
		mBtnVoiceMute.setText("静音");
		mBtnVoiceMute.setId(TalkingView.ID_VOICE_MUTE);
		mBtnVoiceMute.setOnClickListener(this);
		// A width of 0 with weight 1 on each of the three buttons splits the bar into three equal
		// columns.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		llp.weight = 1;
		llp.gravity = Gravity.CENTER_VERTICAL;
		mBtnVoiceMute.setLayoutParams(llp);
		optionbar.addView(mBtnVoiceMute);

		OptionButton.StatusRes statusRes1 = new OptionButton.StatusRes();
		statusRes1.off_image_id = ResourcesId.drawable_mo_agora_btn_camera;
		statusRes1.on_image_id = ResourcesId.drawable_mo_agora_btn_camera_on;
		mBtnSwitchCamera = new OptionButton(context, statusRes1);
		mBtnSwitchCamera.setText("打开摄像头");
		mBtnSwitchCamera.setId(TalkingView.ID_SWITCH_CAMERA);
		mBtnSwitchCamera.setOnClickListener(this);
		LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		llp1.weight = 1;
		llp1.gravity = Gravity.CENTER_VERTICAL;
		mBtnSwitchCamera.setLayoutParams(llp1);
		optionbar.addView(mBtnSwitchCamera);

		OptionButton.StatusRes statusRes2 = new OptionButton.StatusRes();
		statusRes2.off_image_id = ResourcesId.drawable_mo_agora_btn_free;
		statusRes2.on_image_id = ResourcesId.drawable_mo_agora_btn_free_on;
		mBtnFreeHand = new OptionButton(context, statusRes2);
		mBtnFreeHand.setText("免提");
		mBtnFreeHand.setId(TalkingView.ID_HANDS_FREE);
		mBtnFreeHand.setOnClickListener(this);
		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		llp2.weight = 1;
		llp2.gravity = Gravity.CENTER_VERTICAL;
		mBtnFreeHand.setLayoutParams(llp2);
		optionbar.addView(mBtnFreeHand);

		// Hands-free starts checked. Because OptionButton starts unchecked, this call actually
		// switches the button to its on look.
		switchBtnFreeHands(true);

		ImageView imag = new ImageView(context);
		imag.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imag.setId(TalkingView.ID_BTN_FINISH);
		imag.setOnClickListener(this);
		imag.setImageResource(ResourcesId.drawable_mo_agora_btn_endcall);
		LinearLayout.LayoutParams rlp2 = new LinearLayout.LayoutParams(
				TalkingView.BUTTON_SIZE, TalkingView.BUTTON_SIZE);
		rlp2.bottomMargin = ResourcesId.dipToPix(20);
		rlp2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

		imag.setLayoutParams(rlp2);
		addView(imag);
	}

	/**
	 * Only TYPE_VOICE is handled. INVISIBLE rather than GONE keeps the empty slot, so the other
	 * two buttons keep their places.
	 */
	public void setType(int type) {
		switch (type) {
		case IntentData.TYPE_VOICE:
			mBtnSwitchCamera.setVisibility(INVISIBLE);
			break;
		}
	}

	public void switchBtnFreeHands(boolean handsfree) {
		mBtnFreeHand.setCheked(handsfree);
	}

	public void switchBtnVoiceMute(boolean flag) {
		mBtnVoiceMute.setCheked(flag);
	}

	/**
	 * The label describes what the next tap will do; for example, when the camera is on it offers
	 * to turn the camera off.
	 */
	public void onSwitchBtnCamera(boolean cameraEnable) {
		String s = cameraEnable ? "关闭摄像头" : "打开摄像头";
		mBtnSwitchCamera.setText(s);
		mBtnSwitchCamera.setCheked(cameraEnable);
	}

	public void setOptionClickListener(ClickListener listener) {
		mOnBtnClickListener = listener;
	}

	/**
	 * The base is reset to now, so the timer counts from zero; calling this again restarts it.
	 */
	public void startTimer() {
		mTimeStep.setBase(SystemClock.elapsedRealtime());
		mTimeStep.start();
	}

	public boolean isTimerStart() {
		return mTimeStep.isStart();
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped until a listener is set.
		if (mOnBtnClickListener != null) mOnBtnClickListener.onClick(v.getId());
	}
}
