/*
 * Stacks a participant's avatar tile and an optional video tile in one FrameLayout cell, added in
 * call order so a child added later draws on top. It forwards join, speaking and mute state to
 * both children, and remembers audio mute so speaking is shown as false while muted. setImageItem
 * must be called before onUserJoined, onUserSpeaking or onUserMuteAudio, because they use the
 * image tile without a null check.
 */
package com.uzmap.pkg.uzmodules.agora.openvcall.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 *
 * 显示用户头像与视频
 */

public class GridItemLayout extends FrameLayout {

    private GridItemImage mImageLayout;  // 用户头像
    private GridItemVideo mVideoLayout;  // 视频
    /**
     * Latest audio-mute state from onUserMuteAudio. It starts false.
     */
    private boolean mMuteAudio;

    public GridItemLayout(Context context) {
        super(context);
    }

    public GridItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageItem(GridItemImage layout) {
        mImageLayout = layout;

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(flp);

        addView(layout);
    }

    public void setVideoItem(GridItemVideo layout) {
        mVideoLayout = layout;

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(flp);

        addView(layout);
    }

    public GridItemVideo getVideoItem() {
        return mVideoLayout;
    }

    public void disableVideo() {
        if (mVideoLayout != null)
            mVideoLayout.disable();
    }

    public void enableVideo() {
        if (mVideoLayout != null)
            mVideoLayout.enable();
    }

    /**
     * Every join change, online or not, disables the video tile. Video comes back only through
     * enableVideo.
     */
    public void onUserJoined(boolean online) {
        mImageLayout.setUserJoined(online);
        if (mVideoLayout != null) {
            mVideoLayout.disable();
        }
    }

    /**
     * A muted user never shows the speaking icon on either child, whatever speaking says.
     */
    public void onUserSpeaking(boolean speaking, int volume, int totalVolume) {
        if (mMuteAudio) speaking = false;

        mImageLayout.setSpeakStatus(speaking);
        if (mVideoLayout != null) {
            mVideoLayout.setSpeakStatus(speaking);
        }
    }

    /**
     * Muting clears the icon at once. Unmuting changes nothing until the next onUserSpeaking call.
     */
    public void onUserMuteAudio(int uid, boolean muted) {
        this.mMuteAudio = muted;

        if (muted) {
            onUserSpeaking(false, 0, 0); // update icon when mute audio
        }
    }
}
