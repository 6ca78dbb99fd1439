/*
 * Runs an ongoing voice or video call as a full-screen dialog on top of a host Activity, and the
 * user cannot cancel it. onCreate builds a TalkingView. initUIandEvent then registers this object
 * with the shared RtcDelegate, configures the engine, joins the channel, starts recording if
 * asked, and registers wired and Bluetooth headset listeners. Engine callbacks can arrive on other
 * threads, so each one is posted to the host Activity's UI thread and skipped once the dialog is
 * no longer showing. The host must forward onPause, onResume and onDestroy. quitCall undoes the
 * setup in reverse order, dismisses the dialog and then notifies the DestroyListener.
 */
package com.uzmap.pkg.uzmodules.agora.openvcall.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.uzmap.pkg.uzmodules.agora.IntentData;
import com.uzmap.pkg.uzmodules.agora.Logger;
import com.uzmap.pkg.uzmodules.agora.RtcDelegate;
import com.uzmap.pkg.uzmodules.agora.UserInfos;
import com.uzmap.pkg.uzmodules.agora.openvcall.ResourcesId;
import com.uzmap.pkg.uzmodules.agora.openvcall.TalkingView;
import com.uzmap.pkg.uzmodules.agora.openvcall.Utils;
import com.uzmap.pkg.uzmodules.agora.openvcall.model.RtcConfig;
import com.uzmap.pkg.uzmodules.agora.openvcall.model.RtcConstant;
import com.uzmap.pkg.uzmodules.agora.openvcall.model.RtcEventListener;
import com.uzmap.pkg.uzmodules.agora.openvcall.model.VideoSettings;
import com.uzmap.pkg.uzmodules.agora.propeller.Constant;
import com.uzmap.pkg.uzmodules.agora.propeller.VideoInfoData;
import com.uzmap.pkg.uzmodules.agora.propeller.headset.HeadsetBroadcastReceiver;
import com.uzmap.pkg.uzmodules.agora.propeller.headset.HeadsetPlugManager;
import com.uzmap.pkg.uzmodules.agora.propeller.headset.IHeadsetPlugListener;
import com.uzmap.pkg.uzmodules.agora.propeller.headset.bluetooth.BluetoothHeadsetBroadcastReceiver;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.List;

public class ChatActivity extends Dialog implements RtcEventListener, IHeadsetPlugListener {
    /**
     * Called by quitCall after the call has been torn down and the dialog dismissed, so the host
     * can release its own reference.
     */
    public static interface DestroyListener {
        public void onDestroy();
    }

    private Activity mContext;
    private IntentData mIntentData;

    /**
     * Whether the local camera is streaming. It starts false and only onCameraBtnClicked flips it,
     * so every change of camera state must go through that toggle.
     */
    private volatile boolean mCameraEnable = false;
    private volatile boolean mAudioMuted = false;
    /**
     * True when audio goes to the earpiece instead of the speakerphone. The hands-free button
     * toggles it and resetEarpiece sets it from the plug state.
     */
    private volatile boolean mEarpiece = false;
    /**
     * Last plug state passed to notifyHeadsetPlugged. It is read by resetEarpiece.
     */
    private volatile boolean mHeadsetPlugged = false;
    /**
     * Set by onPause only when it turned the camera off, so onResume turns it back on once and
     * never enables a camera the user had left off.
     */
    private volatile boolean mNeedRecoveryCamera = false;
    private DestroyListener mDestroyListener;
    private HeadsetBroadcastReceiver mHeadsetListener;
    private BluetoothHeadsetBroadcastReceiver mBluetoothHeadsetBroadcastListener;
    /**
     * Headset profile proxy received in onServiceConnected. It is kept so optionalDestroy can
     * close it, and it is null until the service connects.
     */
    private BluetoothProfile mBluetoothProfile;
    private BluetoothAdapter mBtAdapter;
    /**
     * Receives the Bluetooth headset proxy that optional() requests. On connect it stores the
     * proxy and schedules a speakerphone switch based on whether any headset device is connected.
     * On disconnect it only drops the stored proxy.
     */
    @SuppressLint("NewApi")
    private BluetoothProfile.ServiceListener mBluetoothHeadsetListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                Logger.debug("onServiceConnected " + profile + " " + proxy);
                mBluetoothProfile = proxy;
                List<BluetoothDevice> devices = proxy.getConnectedDevices();
                // A null or empty device list counts as unplugged, so the delayed switch turns the
                // speakerphone back on.
                headsetPlugged(devices != null && devices.size() > 0);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            Logger.debug("onServiceDisconnected " + profile);
            mBluetoothProfile = null;
        }
    };
    private RtcDelegate mRtcDelegate;
    private TalkingView mTalkingView;

    public ChatActivity(Activity context, IntentData intentData) {
        // The no-action-bar device theme and a transparent window background let the TalkingView
        // fill the screen.
        super(context, android.R.style.Theme_DeviceDefault_NoActionBar);
        mContext = context;
        mIntentData = intentData;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Outside taps and cancel are disabled, and onBackPressed is empty, so the call ends only
        // through quitCall.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.fixLayerType(getWindow());
        Utils.fixStatusAndNavigationBar(getWindow());

        // 创建对话中界面
        mTalkingView = new TalkingView(mContext, rtcEngine(), mIntentData.getType());
        mTalkingView.setPadding(0, ResourcesId.dipToPix(25), 0, 0);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(mTalkingView, lp);

        // Must run after mTalkingView is created, because it sets the click listener and the user
        // list on it.
        initUIandEvent();
    }

    public void setOnDestroyListener(DestroyListener listener) {
        mDestroyListener = listener;
    }

    /**
     * The host must call this when it pauses. If the camera is on, it toggles it off and remembers
     * to restore it on resume.
     */
    public void onPause() {
        Logger.error("onPause....................");

        if (isCameraEnable()) {
            onCameraBtnClicked();
            mNeedRecoveryCamera = true;
        }
    }

    /**
     * The flag is cleared before toggling, so a second onResume without a pause in between leaves
     * the camera alone.
     */
    public void onResume() {
        Logger.error("onResume....................");

        if (mNeedRecoveryCamera) {
            mNeedRecoveryCamera = false;
            onCameraBtnClicked();
        }
    }

    /**
     * Ends the call only while the dialog is still showing, so a call already closed by the
     * hang-up button is not torn down a second time.
     */
    public void onDestroy() {
        Logger.error("onDestroy....................");

        if (!isFinishing()) {
            quitCall();
        }
    }

    /**
     * Does nothing without IntentData. Otherwise the event handler is registered before
     * joinChannel, so join and user events from the engine reach this dialog.
     */
    protected void initUIandEvent() {
        if (mIntentData != null) {
            mRtcDelegate = RtcDelegate.get();
            mRtcDelegate.addEventHandler(this);

            String channelName = mIntentData.getChannelName();
            String channelKey = mIntentData.getChannelKey();
            String recordKey = mIntentData.getRecordKey();
            int userId = mIntentData.getUserId();
            String encryptionKey = mIntentData.getEncryptionKey();
            String encryptionMode = mIntentData.getEncryptionMode();
            // Applies the video profile, encryption and voice-only mode before the join request,
            // so the join uses these settings.
            doConfigEngine(encryptionKey, encryptionMode, mIntentData.getType());
            mRtcDelegate.joinChannel(channelKey, channelName, userId);
            // Recording starts only when a record key was supplied. doStopRecord later reads the
            // key from RtcConfig instead of from mIntentData.
            if (!TextUtils.isEmpty(recordKey))
                mRtcDelegate.stepRecordService(recordKey, true);
            // Registers the headset listeners. The matching cleanup is optionalDestroy, which runs
            // first in deInitUiAndEvent.
            optional();

            // 绑定按钮点击事件并设置用户信息
            mTalkingView.setOptionClickListener(new ClickListener() {
                @Override
                public void onClick(int vid) {
                    // Maps TalkingView button ids to the toggles below. Any other id is ignored.
                    switch (vid) {
                        case TalkingView.ID_VOICE_MUTE: // 静音
                            onVoiceMuteBtnClicked();
                            break;
                        case TalkingView.ID_HANDS_FREE: // 扬声器
                            onHandsFreeBtnClicked();
                            break;
                        case TalkingView.ID_SWITCH_CAMERA: // 摄像头
                            onCameraBtnClicked();
                            break;
                        case TalkingView.ID_BTN_FINISH: // 挂断
                            onFinishBtnClicked();
                            break;
                        default:
                            break;
                    }
                }
            });
            mTalkingView.setUsers(UserInfos.getCurUsers());
        }
    }

    /**
     * Uses the saved profile index, which getVideoProfileIndex clamps, to pick an entry of
     * VIDEO_PROFILES. For voice-only calls it also turns video off; other modes leave video mode
     * untouched here.
     */
    private void doConfigEngine(String encryptionKey, String encryptionMode, int mode) {
        mRtcDelegate.configEngine(RtcConstant.VIDEO_PROFILES[getVideoProfileIndex()], encryptionKey, encryptionMode);
        if (mode == IntentData.TYPE_VOICE) {
            mRtcDelegate.enableVideoMode(false);
        }
    }

    /**
     * Flips mEarpiece and sets the speakerphone to the opposite. From the initial false, the first
     * tap sets earpiece true, turns the speakerphone off and shows the hands-free button as off.
     */
    private void onHandsFreeBtnClicked() {
        mEarpiece = !mEarpiece;

        rtcEngine().setEnableSpeakerphone(!mEarpiece);

        mTalkingView.switchBtnFreeHand(!mEarpiece);
    }

    /**
     * Toggles local mute. While muted, the engine stops sending the microphone stream, and the
     * button shows the new state.
     */
    private void onVoiceMuteBtnClicked() {
        mAudioMuted = !mAudioMuted;

        rtcEngine().muteLocalAudioStream(mAudioMuted);

        mTalkingView.switchBtnVoiceMute(mAudioMuted);
    }

    /**
     * A pure toggle. The local tile, keyed by config().mUid, shows video when the camera is
     * enabled, and the outgoing video stream is muted when it is disabled. onPause and onResume
     * rely on calling it exactly once each.
     */
    private void onCameraBtnClicked() {
        mCameraEnable = !mCameraEnable;

        // 本地界面显示
        mTalkingView.onUserMuteVideo(config().mUid, mCameraEnable);
        mTalkingView.onSwitchBtnCamera(mCameraEnable);

        // 推流
        rtcEngine().muteLocalVideoStream(!mCameraEnable);
    }

    private void onFinishBtnClicked() {
        quitCall();
    }

    private boolean isCameraEnable() {
        return mCameraEnable;
    }

    /**
     * Teardown order: release the headset listeners, stop recording, leave the channel and stop
     * the preview, and only then unregister from RtcDelegate, so events from the leave can still
     * arrive here.
     */
    private void deInitUiAndEvent() {
        optionalDestroy();
        doStopRecord();
        doLeaveChannel();

        mRtcDelegate.removeEventHandler(this);
    }

    private void doLeaveChannel() {
        // Leaves the channel named in the shared RtcConfig, not the one in mIntentData.
        mRtcDelegate.leaveChannel(mRtcDelegate.getRtcConfig().mChannel);
        mRtcDelegate.preview(false, null, 0);
    }

    private void doStopRecord() {
        mRtcDelegate.stepRecordService(mRtcDelegate.getRtcConfig().mRecordKey, false);
    }

    /**
     * Empty on purpose so the back key cannot close the call.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Tears down engine state before dismissing. Once the dialog is hidden, isFinishing returns
     * true and any callbacks already posted do nothing. The listener runs last.
     */
    private void quitCall() {
        deInitUiAndEvent();
        super.dismiss();
        if (mDestroyListener != null)
            mDestroyListener.onDestroy();
    }

    /**
     * A dialog that is not showing counts as finished. Every posted callback checks this before it
     * touches mTalkingView.
     */
    private boolean isFinishing() {
        return !isShowing();
    }

    /**
     * Posts to the host Activity's UI thread. If mContext is null, the action is dropped without
     * running.
     */
    private void runOnUiThread(Runnable action) {
        if (mContext != null) mContext.runOnUiThread(action);
    }

    /**
     * The speakerphone is on exactly when no headset is plugged, and mEarpiece is set to match the
     * plug state.
     */
    private void resetEarpiece() {
        rtcEngine().setEnableSpeakerphone(!mHeadsetPlugged);

        if (mHeadsetPlugged) {
            mEarpiece = true;
        } else {
            mEarpiece = false;
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int w, int h, int elapsed) {
        Logger.info("UIActivity onFirstRemoteVideoDecoded: uid=" + uid + ", " + w + "," + h + "," + elapsed);
        doRenderRemoteUi(uid);
    }

    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
        Logger.info("UIActivity onJoinChannelSuccess: " + channel + ", " + uid + ", " + elapsed);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    mTalkingView.onJoinChannelSuccess(channel, uid, elapsed);
            }
        });
    }

    @Override
    public void onUserOffline(final int uid, final int reason) {
        Logger.info("UIActivity onUserOffline: uid=" + uid);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    mTalkingView.onUserOffline(uid, reason);
            }
        });
    }

    @Override
    public void onExtraCallback(final int type, final Object... data) {
        Logger.info("UIActivity onExtraCallback: type=" + type + ", " + java.util.Arrays.toString(data));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    doHandleExtraCallback(type, data);
            }
        });
    }

    @Override
    public void onUserJoined(final int uid, final int elapsed) {
        Logger.info("UIActivity onUserJoined: " + uid + ", " + elapsed);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    mTalkingView.onUserJoined(uid, elapsed);
            }
        });
    }

    // 远程视频首帧解码后显示该用户的视频
    private void doRenderRemoteUi(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    mTalkingView.onUserMuteVideo(uid, true);
            }
        });
    }

    /**
     * The layout of data depends on type. For example, for user video muted, data[0] is the uid as
     * an Integer and data[1] the muted flag as a Boolean. A mismatch would throw a
     * ClassCastException on the UI thread.
     */
    private void doHandleExtraCallback(final int type, final Object... data) {
        int peerUid;
        boolean muted;

        switch (type) {
            case RtcEventListener.EVENT_TYPE_ON_DATA_CHANNEL_MSG:
                // For data-channel messages the payload bytes are in data[1]. They are decoded
                // with the platform default charset and shown as a long toast.
                String info = new String((byte[]) data[1]);
                showLongToast(info);
                break;
            case RtcEventListener.EVENT_TYPE_ON_USER_VIDEO_MUTED:
                peerUid = (Integer) data[0];
                muted = (Boolean) data[1];

                // The tile takes a "show video" flag, hence the negation. The audio case below
                // passes the muted flag unchanged.
                mTalkingView.onUserMuteVideo(peerUid, !muted);
                break;
            case RtcEventListener.EVENT_TYPE_ON_USER_AUDIO_MUTED:
                peerUid = (Integer) data[0];
                muted = (Boolean) data[1];

                mTalkingView.onUserMuteAudio(peerUid, muted);
                break;
            case RtcEventListener.EVENT_TYPE_ON_SPEAKER_STATS:
                IRtcEngineEventHandler.AudioVolumeInfo[] infos = (IRtcEngineEventHandler.AudioVolumeInfo[]) data[0];
                // 只有自己的音量时不处理
                if (!(infos.length == 1 && infos[0].uid == config().mUid)) {
                    int totalVolume = (Integer) data[1];

                    mTalkingView.onAudioVolumeInfo(infos, totalVolume);
                }
                break;
            case RtcEventListener.EVENT_TYPE_ON_AGORA_MEDIA_ERROR:
                int code = (Integer) data[0];
                String msg = (String) data[1];
                showLongToast(code + " " + msg);
                break;
            case RtcEventListener.EVENT_TYPE_ON_USER_VIDEO_STATS:
                // Per-user video stats reach the view only when Constant.SHOW_VIDEO_INFO is true.
                if (Constant.SHOW_VIDEO_INFO) {
                    IRtcEngineEventHandler.RemoteVideoStats stats = (IRtcEngineEventHandler.RemoteVideoStats) data[0];
                    mTalkingView.onVideoInfo(stats.uid, new VideoInfoData(
                            stats.width, stats.height, stats.delay, stats.decoderOutputFrameRate, stats.receivedBitrate));
                }
                break;
            case RtcEventListener.EVENT_TYPE_ON_APP_ERROR:
                int errorCode = (Integer) data[0];
                // Only the no-network app error shows a toast. Other error codes are ignored.
                if (errorCode == RtcConstant.AppError.NO_NETWORK_CONNECTION) {
                    showLongToast("网络较差");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyHeadsetPlugged(final boolean plugged, final Object... extra) {
        Logger.info("notifyHeadsetPlugged " + plugged + " " + extra);
        if (extra != null && extra.length > 0) {
            int target = (Integer) extra[0];
            if (target == BluetoothProfile.A2DP) {
            }
        }

        // The delayed switch captures plugged itself, so setting mHeadsetPlugged afterwards does
        // not change what it applies.
        headsetPlugged(plugged);
        mHeadsetPlugged = plugged;
        if (mCameraEnable && !plugged) {
        }
    }

    /**
     * Starts a new thread that sleeps about one second. It then turns the speakerphone off if
     * plugged, or on if unplugged, unless the dialog closed meanwhile. An interrupt is only logged
     * and the switch happens at once.
     */
    private void headsetPlugged(final boolean plugged) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // wait a moment before switching the speakerphone
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!isFinishing()) {
                    rtcEngine().setEnableSpeakerphone(!plugged);
                }
            }
        }).start();
    }

    /**
     * Registers three headset sources: the HeadsetPlugManager listener, a receiver for wired plug
     * intents, and a receiver for Bluetooth headset connection, audio and SCO state. If a
     * Bluetooth headset is already connected, it also requests the profile proxy so the current
     * state is applied. Each receiver registered on mContext here is unregistered in
     * optionalDestroy.
     */
    @SuppressLint("NewApi")
    private void optional() {
        // init headset plugged keeper
        HeadsetPlugManager.getInstance().registerHeadsetPlugListener(this);

        // init headset broadcast listener
        mHeadsetListener = new HeadsetBroadcastReceiver();
        mContext.registerReceiver(mHeadsetListener, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        mBluetoothHeadsetBroadcastListener = new BluetoothHeadsetBroadcastReceiver();

        // getDefaultAdapter returns null on devices without Bluetooth. In that case no proxy is
        // requested and optionalDestroy skips closing one.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter != null && BluetoothAdapter.STATE_CONNECTED == mBtAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
            mBtAdapter.getProfileProxy(mContext.getBaseContext(), mBluetoothHeadsetListener, BluetoothProfile.HEADSET);
            mBtAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        }

        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);

        mContext.registerReceiver(mBluetoothHeadsetBroadcastListener, filter);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // During the call, the hardware volume keys adjust the voice-call stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * Each guarded step nulls its field, so a repeated call skips the receivers and the proxy and
     * only unregisters from HeadsetPlugManager again.
     */
    private void optionalDestroy() {
        if (mBtAdapter != null) {
            mBtAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothProfile);
            mBluetoothProfile = null;
            mBtAdapter = null;
        }

        if (mBluetoothHeadsetBroadcastListener != null) {
            mContext.unregisterReceiver(mBluetoothHeadsetBroadcastListener);
            mBluetoothHeadsetBroadcastListener = null;
        }

        if (mHeadsetListener != null) {
            mContext.unregisterReceiver(mHeadsetListener);
            mHeadsetListener = null;
        }

        HeadsetPlugManager.getInstance().unregisterHeadsetPlugListener(this);
    }


    // 获得 RtcEngine 实例
    protected RtcEngine rtcEngine() {
        // Looked up from the RtcDelegate singleton on every call instead of being cached in this
        // dialog.
        return RtcDelegate.get().getRtcEngine();
    }

    // 获取当前的 RtcConfig
    protected final RtcConfig config() {
        // Shared config that holds the local uid, channel and record key used by the teardown and
        // UI code above.
        return RtcDelegate.get().getRtcConfig();
    }

    /**
     * 显示信息
     */
    // 主线程运行
    public final void showLongToast(final String msg) {
        // Posts to the UI thread so engine callbacks can call it from any thread. The toast uses
        // the application context.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    // 获取视频配置的序号
    private int getVideoProfileIndex() {
        // Reads the saved profile index. An index past the end of VIDEO_PROFILES is replaced by
        // DEFAULT_PROFILE_IDX and written back, so with five profiles a stored 7 becomes the
        // default and stays that way.
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        int profileIndex = pref.getInt(RtcConstant.PrefManager.PREF_PROPERTY_PROFILE_IDX, RtcConstant.DEFAULT_PROFILE_IDX);

        if (profileIndex > RtcConstant.VIDEO_PROFILES.length - 1) {
            profileIndex = RtcConstant.DEFAULT_PROFILE_IDX;
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(RtcConstant.PrefManager.PREF_PROPERTY_PROFILE_IDX, profileIndex);
            editor.apply();
        }

        return profileIndex;
    }

    // 从RtcDelegate中获取视频设置
    protected VideoSettings getVideoSettings() {
        // Returns the static settings held on RtcDelegate.
        return RtcDelegate.mVideoSettings;
    }
}
