/*
 * Displays one participant's video tile. init creates an Agora renderer surface and binds it
 * either to the local camera or to the remote user's stream. It then stacks a dark hint label and
 * a small speaking icon over the surface. enable and disable show or hide the tile, and for the
 * local user they also turn local video and preview on or off through RtcDelegate. The mIsEnable
 * flag makes repeated calls do nothing. init must run before any other method, because every other
 * method reads mUserInfo or the child views that init creates; builder does both steps at once.
 */
package com.uzmap.pkg.uzmodules.agora.openvcall.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uzmap.pkg.uzmodules.agora.Logger;
import com.uzmap.pkg.uzmodules.agora.RtcDelegate;
import com.uzmap.pkg.uzmodules.agora.UserInfos;
import com.uzmap.pkg.uzmodules.agora.openvcall.ResourcesId;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

public class GridItemVideo extends FrameLayout {
	private SurfaceView mSurface;
	private UserInfos mUserInfo;
	private RtcEngine mRtcEngine;
	private ImageView mSpeakStatus;
	private TextView mMask;

	/**
	 * Starts false, so the first enable() always takes effect, and a disable() that comes before
	 * any enable() does nothing.
	 */
	private boolean mIsEnable;

	public GridItemVideo(Context context) {
		super(context);
	}

	public GridItemVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * mUserInfo is only assigned in init, so calling this before init throws NullPointerException.
	 */
	public boolean matched(int uid) {
		return mUserInfo.userId == uid;
	}

	public void init(RtcEngine rtcEngine, UserInfos userInfo) {
		mUserInfo = userInfo;
		mRtcEngine = rtcEngine;
		// The local canvas uses uid 0 and a remote canvas uses the participant's userId, so the
		// engine sends that user's stream to this surface.
		mSurface = RtcEngine.CreateRendererView(getContext());

		if (mUserInfo.isMyself) {
			rtcEngine.setupLocalVideo(new VideoCanvas(mSurface,
					VideoCanvas.RENDER_MODE_HIDDEN, 0));
		} else {
			rtcEngine.setupRemoteVideo(new VideoCanvas(mSurface,
					VideoCanvas.RENDER_MODE_HIDDEN, mUserInfo.userId));
		}

		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mSurface.setLayoutParams(flp);
		addView(mSurface);

		mMask = new TextView(getContext());
		mMask.setVisibility(INVISIBLE);
		mMask.setTextColor(Color.WHITE);
		mMask.setText("轻触切换摄像头");
		mMask.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		mMask.setGravity(Gravity.CENTER);

		FrameLayout.LayoutParams flp1 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mMask.setLayoutParams(flp1);
		// The surface, the mask and the icon are added in that order, so the mask and the icon
		// draw on top of the video.
		mMask.setBackgroundColor(0x90000000);
		addView(mMask);

		mSpeakStatus = new ImageView(getContext());
		mSpeakStatus.setImageResource(ResourcesId.drawable_mo_agora_icon_speak);

		int speak_size = ResourcesId.dipToPix(13);
		FrameLayout.LayoutParams flp2 = new FrameLayout.LayoutParams(
				speak_size, speak_size);
		// The icon is a 13dp square placed 6dp in from the bottom-right corner.
		flp2.rightMargin = flp2.bottomMargin = ResourcesId.dipToPix(6);
		flp2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		mSpeakStatus.setLayoutParams(flp2);
		mSpeakStatus.setVisibility(GONE);
		addView(mSpeakStatus);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				switchCamera();
			}
		});
	}

	public void disable() {
		if (mIsEnable) {
			mIsEnable = false;

			// For the local user, capture and preview are stopped before the tile is hidden; a
			// remote tile is only hidden.
			if (isSelf()) {
				RtcDelegate.get().disableLocalVideo();
				RtcDelegate.get().preview(false, mSurface, mUserInfo.userId);
			}

			if (INVISIBLE != getVisibility()) {
				setVisibility(INVISIBLE);
			}
		}
	}

	public void enable() {
		if (!mIsEnable) {
			mIsEnable = true;

			if (isSelf()) {
				RtcDelegate.get().enableLocalVideo();
				RtcDelegate.get().preview(true, mSurface, mUserInfo.userId);
			}

			if (getVisibility() != VISIBLE) {
				setVisibility(VISIBLE);
			}
			// The camera-switch hint is shown only on the local tile, because switchCamera acts
			// only there.
			if (isSelf()) {
				dismissMask();
			}
		}
	}

	public boolean isSelf() {
		return mUserInfo.isMyself;
	}

	/**
	 * A running animation keeps the view drawn, so setting INVISIBLE straight away still lets the
	 * mask show for 1000 ms and fade out over 800 ms. Afterwards it stays hidden and needs no end
	 * listener.
	 */
	public void dismissMask() {
		mMask.setVisibility(VISIBLE);
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(800);
		anim.setStartOffset(1000);
		mMask.startAnimation(anim);
		mMask.setVisibility(INVISIBLE);
	}

	public void setSpeakStatus(boolean speaking) {
		if (speaking) {
			mSpeakStatus.setVisibility(VISIBLE);
		} else {
			mSpeakStatus.setVisibility(GONE);
		}
	}

	/**
	 * Taps on remote tiles are ignored.
	 */
	private void switchCamera() {
		if (isSelf()) {
			mRtcEngine.switchCamera();
		}
	}

	/**
	 * This is the factory that callers use: it logs the uid, then constructs the view and runs
	 * init.
	 */
	public static GridItemVideo builder(Context context, RtcEngine rtcEngine,
			UserInfos userInfo) {
		Logger.info("SurfaceLayout builder: " + userInfo.userId
				+ "..........................");
		GridItemVideo layout = new GridItemVideo(context);
		layout.init(rtcEngine, userInfo);
		return layout;
	}
}
