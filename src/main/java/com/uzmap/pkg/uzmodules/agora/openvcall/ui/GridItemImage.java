/*
 * Builds the avatar tile shown for a call participant without video. initUserInfo creates
 * everything in code: a circular avatar, a speaking icon under it, a ripple animation and a name
 * label. builder marks the local user as joined straight away, while remote tiles keep the masked
 * avatar and the ripple until setUserJoined(true). When UserInfos.isHold() is true, no child views
 * are created and the view fields stay null.
 */
package com.uzmap.pkg.uzmodules.agora.openvcall.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzmodules.agora.UserInfos;
import com.uzmap.pkg.uzmodules.agora.openvcall.ResourcesId;

/**
 * 没有视频时候显示的个人头像栏
 */
public class GridItemImage extends FrameLayout {
	private CircleLoading mCircleView;       // 界面波纹动画
	private TextView mUserName;              // 用户名
	private CircleImage mImage;              // 用户头像
	private ImageView mSpeakStatus;          // 说话图标提示
	private UserInfos mUserInfo;             // 用户信息

	/**
	 * Only this constructor sets the tile background colour. The AttributeSet constructor leaves
	 * it unset.
	 */
	public GridItemImage(Context context) {
		super(context);
		setBackgroundColor(ResourcesId.color_mo_ad_item_bg);
	}

	public GridItemImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initUserInfo(UserInfos userInfo) {
		mUserInfo = userInfo;

		if (!mUserInfo.isHold()) {
			int image_margin_top = ResourcesId.dipToPix(11);
			int image_size = ResourcesId.dipToPix(68);
			int speak_size = ResourcesId.dipToPix(13);
			// 设置用户头像, 支持本地与远程
			mImage = new CircleImage(getContext());
			mImage.setImageResource(ResourcesId.drawable_mo_agora_icon_default_avatar);
			mImage.setUseMask(true);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(image_size, image_size);
			flp.topMargin = image_margin_top;
			flp.gravity = Gravity.CENTER_HORIZONTAL;
			mImage.setLayoutParams(flp);
			addView(mImage);

			// 说话图标提示
			mSpeakStatus = new ImageView(getContext());
			mSpeakStatus.setImageResource(ResourcesId.drawable_mo_agora_icon_speak);
			FrameLayout.LayoutParams flp1 = new FrameLayout.LayoutParams(speak_size, speak_size);
			// Overlaps the icon with the avatar's bottom edge. The top is margin plus avatar size
			// minus half the icon (integer pixel division), so about half of the 13dp icon sits
			// over the 68dp avatar.
			flp1.topMargin = image_margin_top + image_size - speak_size / 2;
			flp1.gravity = Gravity.CENTER_HORIZONTAL;
			mSpeakStatus.setLayoutParams(flp1);
			mSpeakStatus.setVisibility(View.GONE);
			addView(mSpeakStatus);

			// 波纹动画
			mCircleView = new CircleLoading(getContext());
			FrameLayout.LayoutParams flp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			flp2.gravity = Gravity.CENTER_VERTICAL;
			mCircleView.setPageColor(0xFF8B8B8B);
			mCircleView.setFillColor(0xFFFFFFFF);
			mCircleView.setCurrentItem(1);
			mCircleView.setLayoutParams(flp2);
			addView(mCircleView);
			// The ripple starts at once and stays visible until setUserJoined(true) hides it.
			mCircleView.start();

			// 设置用户名字
			mUserName = new TextView(getContext());
			mUserName.setTextColor(0xFFFFFFFF);
			// The name falls back from realName to userName and then to a fixed placeholder. The
			// literal text "null" counts as empty.
			String un = mUserInfo.realName;
			if (isEmpty(un)) {
				if (!isEmpty(mUserInfo.userName)) {
					un = mUserInfo.userName;
				} else {
					un = "火星用户";
				}
			}
			mUserName.setText(un);
			mUserName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			mUserName.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams flp3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			flp3.gravity = Gravity.BOTTOM;
			flp3.bottomMargin = ResourcesId.dipToPix(10);
			mUserName.setLayoutParams(flp3);
			addView(mUserName);

			// Loads the avatar from icon3 over the network. Until it loads, or when icon3 is
			// empty, the default avatar drawable stays.
			loadImage(userInfo.icon3, mImage);
		}
	}

	// Image 与 Video 之间切换使用
	public void setUserJoined(boolean joined) {
		if (joined) {
			mImage.setUseMask(false);
			mCircleView.setVisibility(View.GONE);
		} else {
			mImage.setUseMask(true);
			mCircleView.setVisibility(View.VISIBLE);
			setSpeakStatus(joined);
		}
	}

	public void setSpeakStatus(boolean speaking) {
		if (speaking) {
			mSpeakStatus.setVisibility(View.VISIBLE);
		} else {
			mSpeakStatus.setVisibility(View.GONE);
		}
	}

	public static GridItemImage builder(Context context, UserInfos userInfo) {
		GridItemImage layout = new GridItemImage(context);
		layout.initUserInfo(userInfo);
		if (userInfo.isMyself)
			layout.setUserJoined(true);

		return layout;
	}

	private void loadImage(String url, ImageView view) {
		if (!isEmpty(url)) {
			APICloudHttpClient.createInstance(getContext());
			// A relative path is prefixed with a fixed base URL. Any value starting with "http",
			// including https, is used as given.
			APICloudHttpClient.ImageOption option = APICloudHttpClient.builder(url.startsWith("http") ? url : "http://www.dorrobex.com" + url);
			option.setScaleType(ImageView.ScaleType.CENTER_CROP);
			APICloudHttpClient.instance().disPlayImage(option, view);
		}
	}

    /**
     * Null, empty and the literal text "null" all count as empty.
     */
    private boolean isEmpty(String str) {
        return TextUtils.isEmpty(str) || "null".equals(str);
    }
}
