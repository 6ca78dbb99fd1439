/*
 * Builds the call screen as a vertical stack: a ScrollView without overscroll holding a GridLayout
 * of per-user cells, and below it an OptionLayout of call buttons that takes the remaining height.
 * Engine events arrive through the public on* methods, which look up the grid cell for a uid and
 * update it, ignoring uids that have no cell. setUsers must supply the user list before per-user
 * updates can find anything. The microphone mute flag set through the buttons is kept and applied
 * to the engine once the channel is joined.
 */
package com.uzmap.pkg.uzmodules.agora.openvcall;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.uzmap.pkg.uzmodules.agora.UserInfos;
import com.uzmap.pkg.uzmodules.agora.openvcall.ui.ClickListener;
import com.uzmap.pkg.uzmodules.agora.openvcall.ui.GridItemLayout;
import com.uzmap.pkg.uzmodules.agora.openvcall.ui.GridItemVideo;
import com.uzmap.pkg.uzmodules.agora.openvcall.ui.GridLayout;
import com.uzmap.pkg.uzmodules.agora.openvcall.ui.OptionLayout;
import com.uzmap.pkg.uzmodules.agora.propeller.VideoInfoData;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.List;

public class TalkingView extends LinearLayout {

    public static final int ID_VOICE_MUTE = 100001;
    public static final int ID_HANDS_FREE = 100002;
    public static final int ID_SWITCH_CAMERA = 100003;
    public static final int ID_BTN_FINISH = 100004;

    /**
     * Computed once when the class loads, from whatever density ResourcesId holds at that moment,
     * so ResourcesId.init has to run first for correct sizes.
     */
    public static int ICON_SIZE = ResourcesId.dipToPix(40);
    public static int BUTTON_SIZE = ResourcesId.dipToPix(64);

    /**
     * Last mute state passed to switchBtnVoiceMute; it is applied to the engine in
     * onJoinChannelSuccess.
     */
    private boolean mMicrophoneMuted;

    private OptionLayout mOptionContainer;
    private GridLayout mContainer;
    private RtcEngine mRtcEngine;

    private List<UserInfos> mUserInfos;

    public TalkingView(Context context, RtcEngine engine, int type) {
        super(context);
        mRtcEngine = engine;
        initLayout(context, type);
    }

    private void initLayout(Context context, int type) {
        setBackgroundColor(ResourcesId.color_mo_op_bg);
        setOrientation(VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        // The grid area is as tall as the screen is wide plus three divider heights; the option
        // layout below gets the rest through weight 1.
        int height = ResourcesId.widthPixels + GridLayout.DIVIDER_HEIGHT * 3;
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        scrollView.setLayoutParams(flp);
        addView(scrollView);
        mContainer = new GridLayout(context);
        FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(slp);
        scrollView.addView(mContainer);
        mOptionContainer = new OptionLayout(context);
        mOptionContainer.setOrientation(LinearLayout.VERTICAL);
        mOptionContainer.setBackgroundColor(ResourcesId.color_mo_op_bg);
        LinearLayout.LayoutParams flp1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flp1.weight = 1;
        mOptionContainer.setLayoutParams(flp1);
        mOptionContainer.setType(type);
        addView(mOptionContainer);
    }

    /**
     * Linear search of the user list by userId; returns null when no list has been set or the uid
     * is absent.
     */
    private UserInfos getUser(int uid) {
        if (mUserInfos != null) {
            for (UserInfos p : mUserInfos)
                if (p.userId == uid)
                    return p;
        }
        return null;
    }

    public void setUsers(List<UserInfos> users) {
        // Null lists and lists with fewer than two users are ignored, leaving the previous list
        // and grid in place; for example, a list of one user changes nothing.
        if (users == null || 2 > users.size())
            return;
        mUserInfos = users;
        mContainer.setItems(users);
    }

    public void setOptionClickListener(ClickListener listener) {
        mOptionContainer.setOptionClickListener(listener);
    }

    public void switchBtnFreeHand(boolean handsfree) {
        mOptionContainer.switchBtnFreeHands(handsfree);
    }

    public void switchBtnVoiceMute(boolean flag) {
        // Only records the state and updates the button here; the engine is told when
        // onJoinChannelSuccess runs.
        mMicrophoneMuted = flag;
        mOptionContainer.switchBtnVoiceMute(flag);
    }

    public void onSwitchBtnCamera(boolean cameraEnable) {
        mOptionContainer.onSwitchBtnCamera(cameraEnable);
    }

    public void onVideoInfo(int uid, VideoInfoData videoInfo) {

    }

    /**
     * Does nothing unless the uid is both in the user list and has a grid cell. The video item is
     * created lazily: the first enable builds it from the engine and the user info and attaches
     * it, while a disable with no item yet does nothing.
     */
    public void onUserMuteVideo(int uid, boolean enable) {
        UserInfos userInfo = getUser(uid);
        if (userInfo == null)
            return;
        GridItemLayout cell = mContainer.getCell(uid);
        if (cell == null)
            return;
        GridItemVideo item = cell.getVideoItem();
        if (item != null) {
            if (enable) {
                item.enable();
            } else {
                item.disable();
            }
        } else if (enable) {
            item = GridItemVideo.builder(getContext(), mRtcEngine, userInfo);
            cell.setVideoItem(item);
            item.enable();
        }
    }

    public void onAudioVolumeInfo(IRtcEngineEventHandler.AudioVolumeInfo[] speakerInfos, int totalVolume) {
        for (IRtcEngineEventHandler.AudioVolumeInfo p : speakerInfos) {
            int uid = p.uid;
            // Entries with uid 0 are skipped, as are uids without a grid cell.
            if (uid == 0) {
                continue;
            }
            int volume = p.volume;
            GridItemLayout cell = mContainer.getCell(uid);
            if (cell == null) {
                continue;
            }
            // A volume of 21 counts as speaking; 20 does not.
            boolean speaking = volume > 20;
            cell.onUserSpeaking(speaking, volume, totalVolume);
        }
    }

    public void onUserMuteAudio(int uid, boolean muted) {
        GridItemLayout cell = mContainer.getCell(uid);
        if (cell == null) {
            return;
        }
        cell.onUserMuteAudio(uid, muted);
    }

    public void onUserOffline(int uid, int reason) {
        GridItemLayout cell = mContainer.getCell(uid);
        if (cell == null) {
            return;
        }
        // The offline reason is not used; the cell is only marked as not joined.
        cell.onUserJoined(false);
    }

    public void onUserJoined(int uid, int elapsed) {
        GridItemLayout cell = mContainer.getCell(uid);
        if (cell == null) {
            return;
        }
        cell.onUserJoined(true);
        // The call timer starts on the first remote join, and this check keeps later joins from
        // restarting it.
        if (!mOptionContainer.isTimerStart()) {
            mOptionContainer.startTimer();
        }
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        mRtcEngine.muteLocalAudioStream(mMicrophoneMuted);
        // Speakerphone is always turned on here; switchBtnFreeHand does not touch the engine in
        // this class.
        mRtcEngine.setEnableSpeakerphone(true);
    }

}
