/*
 * Exposes the real-time audio and video engine to a web page: each jsmethod_ entry reads its
 * arguments from a UZModuleContext, makes at most one RtcEngine call and answers with a small JSON
 * object. jsmethod_init either hands every call to a bundled AgoraModule or creates this class's
 * own engine with an EventListener. The engine, the listener and the per-uid SurfaceView map are
 * shared state, so init must succeed before any engine-backed method does anything, and destroy
 * removes every view and releases the engine. Video views are created by initVideoRect, bound to
 * streams by setupLocalVideo or setupRemoteVideo, and moved, raised or closed by uid. The
 * *Listener methods register or clear the page contexts that EventListener reports events to.
 */
package com.example.agoralive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;
import com.uzmap.pkg.uzmodules.agora.AgoraModule;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost every engine-backed method does nothing when mRtcEngine is null, and sends no reply
 * either. A page that skipped init, or that inited with inner set, gets silence rather than an
 * error from those calls.
 */
public class Uzagoralive extends UZModule {
    /**
     * 内置模块，init 传入 inner 时使用
     */
    private AgoraModule mInnerModule;

    /**
     * RTC Engine 对象
     * 引用 SDK 中定义的方法、事件前，您需要初始化 IRtcEngineEventHandler 对象
     */
    private RtcEngine mRtcEngine;

    /**
     * 事件监听，负责把回调事件传给页面
     */
    private EventListener mEventListener;

    /**
     * 视频预览UI集合，每一个连接用户都会在此方保存一份kv视图
     * 用户进入后呈现到页面中
     * 注意：此列表中包含了本地用户视频预览
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, SurfaceView> mSurfaceViews = new HashMap<Integer, SurfaceView>();


    /**
     * Holds the single page context that video views report taps to. Each view's touch listener
     * reads this field when the touch ends, not when the view is made. So a view created before
     * addVideoClickListener still reports taps once it is set, and a later registration replaces
     * the earlier one for every view.
     */
    private UZModuleContext mVideoClickCallbak;

    public Uzagoralive(UZWebView webView) {
        super(webView);
    }

    /**
     * 初始化基础信息
     */
    public void jsmethod_init(UZModuleContext moduleContext) {

        // A missing "inner" key reads as false, so the default path builds this class's own
        // engine.
        boolean inner = moduleContext.optBoolean("inner");

        // The inner path only creates and delegates to AgoraModule. It leaves mRtcEngine null, so
        // the engine-backed methods of this class stay no-ops afterwards.
        if (inner) {
            // The AgoraModule is made once and reused on later inits, so it keeps its own state
            // across calls.
            if (mInnerModule == null) {
                mInnerModule = new AgoraModule((Activity) context());
            }
            mInnerModule.jsmethod_init(moduleContext);
        } else {
            // The listener must exist first, because initRtcEngine hands it to RtcEngine.create as
            // the event handler. The reply is sent last so that it reflects whether the engine was
            // actually created.
            initEventListener();
            initRtcEngine(moduleContext);
            initCallBack(moduleContext);
        }


    }


    /**
     * Delegates only when the inner module exists. Otherwise the call returns without a reply.
     */
    public void jsmethod_open(UZModuleContext moduleContext) {
        if (mInnerModule != null) {
            mInnerModule.jsmethod_open(moduleContext);
        }
    }

    /**
     * Same guard as open: a pause request reaches the inner module only after an inner init.
     */
    public void jsmethod_onPause(UZModuleContext moduleContext) {
        if (mInnerModule != null) {
            mInnerModule.jsmethod_onPause(moduleContext);
        }
    }

    /**
     * Same guard as open: resume is forwarded only to an inner module.
     */
    public void jsmethod_onResume(UZModuleContext moduleContext) {
        if (mInnerModule != null) {
            mInnerModule.jsmethod_onResume(moduleContext);
        }
    }

    //init
    private void initEventListener() {
        // The listener is created lazily and kept across destroy, so callbacks registered on it
        // survive an engine teardown and rebuild.
        if (mEventListener == null) {
            mEventListener = new EventListener();
        }
    }

    /**
     * Creates the engine at most once. While mRtcEngine is non-null, a repeated init ignores a new
     * appId and keeps the existing engine.
     */
    private void initRtcEngine(UZModuleContext moduleContext) {
        if (mRtcEngine == null) {
            String appId = moduleContext.optString("appId");

            // A failed create is only logged, which leaves mRtcEngine null. initCallBack then
            // reports status false, and later calls are silently skipped.
            try {
                mRtcEngine = RtcEngine.create(context(), appId, mEventListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 使用 enableLastmileTest 方法启动音视频质量探测功能。为提升用户体验，建议使用者在通话前进行该探测。
            if (mRtcEngine != null) {
                // The network probe starts right after creation and only when creation succeeded.
                mRtcEngine.enableLastmileTest();
            }
        }
    }

    /**
     * Replies with {"status": true} when an engine exists and {"status": false} when it does not.
     * The check is on the field, so a repeated init after a success reports true again.
     */
    private void initCallBack(UZModuleContext moduleContext) {
        boolean status = true;
        if (mRtcEngine == null) {
            status = false;
        }

        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
            moduleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置频道模式
     */
    public void jsmethod_setChannelProfile(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int profile = 0;
            // Only the exact string "liveBroadcasting" selects profile 1. A missing key defaults
            // to "communication", and that or any other string, including a typo, gives 0.
            String profileString = moduleContext.optString("profile", "communication");
            if (profileString.equals("liveBroadcasting")) {
                profile = 1;
            }
            // The engine's return code is turned into a status flag by statusCallBack: negative is
            // false, zero or positive is true.
            int code = mRtcEngine.setChannelProfile(profile);
            statusCallBack(moduleContext, code);

        }
    }


    /**
     * 使用 joinChannel 方法来创建及加入频道
     * joinChannel(token,channelName,info,uid)
     */
    public void jsmethod_joinChannelByToken(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // The join context is handed to the listener before the engine call. That way the same
            // callback path serves both the immediate failure below and whatever the listener
            // later reports.
            mEventListener.setJoinCallBack(moduleContext);
            String channelToken = moduleContext.optString("channelToken");

            // An empty token becomes null before it reaches joinChannel, so "" and an absent key
            // are passed the same way.
            if (channelToken != null && channelToken.isEmpty()) {
                channelToken = null;
            }

            String channelName = moduleContext.optString("channelId");

            // A missing uid reads as 0 and is passed to joinChannel unchanged.
            int uid = moduleContext.optInt("uid");

            int errCode = mRtcEngine.joinChannel(channelToken, channelName, null, uid);

            // Only a negative synchronous return is reported here, with the error code and zeroed
            // channel and uid fields. A zero or positive return leaves the reply to the listener.
            if (errCode < 0) {
                mEventListener.joinCallBack(errCode, null, 0, 0);
            }
        }
    }

    //leaveChannel
    public void jsmethod_leaveChannel(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // As with join, the listener gets the context first, and an immediate negative code is
            // reported through the same listener method with a false result.
            mEventListener.setLeaveCallBack(moduleContext);
            int code = mRtcEngine.leaveChannel();
            if (code < 0) {
                mEventListener.leaveCallBack(null, false);
            }
        }
    }

    //setParameters
    public void jsmethod_setParameters(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // The "options" string is passed to the engine unchanged. This module does not
            // validate or parse it.
            String parameters = moduleContext.optString("options");
            int code = mRtcEngine.setParameters(parameters);
            statusCallBack(moduleContext, code);
        }
    }

    //getParameters
    public void jsmethod_getParameters(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {

            String parameter = moduleContext.optString("parameter");
            String args = moduleContext.optString("args");
            // The engine's string result is forwarded as is. getParaCallBack sets status from
            // whether that result is null.
            String result = mRtcEngine.getParameter(parameter, args);
            getParaCallBack(moduleContext, result);
        }
    }

    //reNewToken
    public void jsmethod_renewToken(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            String channelToken = moduleContext.optString("channelToken");
            // An absent channelToken reads as whatever optString returns for a missing key, and it
            // is passed on without the empty-to-null step that join performs.
            int code = mRtcEngine.renewToken(channelToken);
            statusCallBack(moduleContext, code);
        }
    }

    //muteLocalAudioStream
    public void jsmethod_muteLocalAudioStream(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // When "muted" is absent, muting is the default. The same default applies to the other
            // mute methods below.
            boolean muted = moduleContext.optBoolean("muted", true);
            int code = mRtcEngine.muteLocalAudioStream(muted);
            statusCallBack(moduleContext, code);
        }
    }

    //muteAllRemoteAudioStreams
    public void jsmethod_muteAllRemoteAudioStreams(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean muted = moduleContext.optBoolean("muted", true);
            int code = mRtcEngine.muteAllRemoteAudioStreams(muted);
            statusCallBack(moduleContext, code);
        }
    }

    //muteRemoteAudioStream
    public void jsmethod_muteRemoteAudioStream(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean muted = moduleContext.optBoolean("muted", true);
            // A missing uid reads as 0 and targets that uid.
            int uid = moduleContext.optInt("uid");
            int code = mRtcEngine.muteRemoteAudioStream(uid, muted);
            statusCallBack(moduleContext, code);
        }
    }

    //setEnableSpeakerphone
    public void jsmethod_setEnableSpeakerphone(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // When "enabled" is absent, the speakerphone is turned on.
            boolean enabled = moduleContext.optBoolean("enabled", true);
            int code = mRtcEngine.setEnableSpeakerphone(enabled);
            statusCallBack(moduleContext, code);
        }
    }

    //isSpeakerphoneEnabled
    public void jsmethod_isSpeakerphoneEnabled(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean status = mRtcEngine.isSpeakerphoneEnabled();
            // The boolean is encoded as 0 or -1, so statusCallBack reports true when the
            // speakerphone is on and false when it is off. A false status here is not an error.
            statusCallBack(moduleContext, status ? 0 : -1);
        }
    }

    //setSpeakerphoneVolume
    public void jsmethod_setSpeakerphoneVolume(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int volume = moduleContext.optInt("volume");
            // Negative volumes are raised to 0. The upper end is left to the engine: for example,
            // -5 becomes 0, while 500 is passed through unchanged.
            if (volume < 0) {
                volume = 0;
            }
            statusCallBack(moduleContext, mRtcEngine.setSpeakerphoneVolume(volume));
        }
    }

//setBeautyEffectOptions
    /**
     * enable: 是否开启美颜功能
     * contrastLevel: 对比度等级，"low"、"high"，其他值为普通
     * lightening、smoothness、redness: 默认 0.5
     */
    public void jsmethod_setBeautyEffectOptions(UZModuleContext uzContext) {
        // A missing "enable" reads as false, so calling this without arguments applies the options
        // with beautification off.
        boolean enable = uzContext.optBoolean("enable");
        String contrastLevelString = uzContext.optString("contrastLevel");
        double lightening = uzContext.optDouble("lightening", 0.5);
        double smoothness = uzContext.optDouble("smoothness", 0.5);
        double redness = uzContext.optDouble("redness", 0.5);

        // The contrast level defaults to 1. "low" gives 0, "high" gives 2, and any other value,
        // including a missing one, keeps 1; the comparison is case-sensitive, so "Low" stays 1.
        int contrastLevel = 1;
        if ("low".equals(contrastLevelString)) {
            contrastLevel = 0;
        }
        else if("high".equals(contrastLevelString)){
            contrastLevel = 2;
        }

        // The arguments are parsed even without an engine, but the call and its effect happen only
        // when the engine exists. There is no reply either way.
        if(mRtcEngine != null){
            // The double options are narrowed to float. A value of 0.5 carries over exactly, and
            // values outside the engine's range are not clamped here.
            mRtcEngine.setBeautyEffectOptions(enable,new BeautyOptions(contrastLevel,((float)lightening),((float)smoothness), ((float)redness)));
        }

    }

    //startAudioRecording
    public void jsmethod_startAudioRecording(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            String filePath = moduleContext.optString("filePath");
            // The path is resolved through makeRealPath before the engine sees it, and the
            // resolved path is the one passed on.
            if (filePath != null) {
                filePath = makeRealPath(filePath);
            }
            // The quality argument is the fixed value 2 and cannot be chosen by the page.
            int code = mRtcEngine.startAudioRecording(filePath, 2);

            pathCallBack(moduleContext, code, filePath);
        }
    }

    //stopAudioRecording
    public void jsmethod_stopAudioRecording(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int code = mRtcEngine.stopAudioRecording();
            statusCallBack(moduleContext, code);
        }
    }

    //getCallId
    public void jsmethod_getCallId(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            String callId = mRtcEngine.getCallId();
            callIdCallBack(moduleContext, callId);
        }
    }

    //rate
    public void jsmethod_rate(UZModuleContext moduleContext) {
        // The rating is clamped to the range 1 to 10 before submission: 0 or -3 become 1, 15
        // becomes 10, and 7 stays 7.
        if (mRtcEngine != null) {

            // callId is usually the string returned earlier by getCallId. It is passed unchecked,
            // so an empty or stale id is left to the engine to reject.
            String callId = moduleContext.optString("callId");
            String description = moduleContext.optString("description");
            int rating = moduleContext.optInt("rating");
            if (rating < 1) {
                rating = 1;
            }
            if (rating > 10) {
                rating = 10;
            }
            int code = mRtcEngine.rate(callId, rating, description);
            statusCallBack(moduleContext, code);
        }
    }

    //complain
    public void jsmethod_complain(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            String callId = moduleContext.optString("callId");
            String description = moduleContext.optString("description");
            // Like rate, this forwards callId and description unchanged and reports only the sign
            // of the engine's return code.
            int code = mRtcEngine.complain(callId, description);
            statusCallBack(moduleContext, code);
        }
    }

    //monitorHeadsetEvent
    public void jsmethod_monitorHeadsetEvent(UZModuleContext moduleContext) {
        // Monitoring defaults to on, and neither this call nor the Bluetooth variant below sends a
        // reply.
        if (mRtcEngine != null) {
            boolean monitor = moduleContext.optBoolean("monitor", true);
            mRtcEngine.monitorHeadsetEvent(monitor);
        }
    }

    //monitorBluetoothHeadsetEvent
    public void jsmethod_monitorBluetoothHeadsetEvent(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean monitor = moduleContext.optBoolean("monitor", true);
            mRtcEngine.monitorBluetoothHeadsetEvent(monitor);
        }
    }

    //enableAudioVolumeIndication
    public void jsmethod_enableAudioVolumeIndication(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int interval = moduleContext.optInt("interval");
            int smooth = moduleContext.optInt("smooth");
            int code = mRtcEngine.enableAudioVolumeIndication(interval, smooth);
            statusCallBack(moduleContext, code);
        }
    }

    //setEncryptionSecret
    public void jsmethod_setEncryptionSecret(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            String secret = moduleContext.optString("secret");
            int code = mRtcEngine.setEncryptionSecret(secret);
            statusCallBack(moduleContext, code);
        }
    }

    //setEncryptionMode
    public void jsmethod_setEncryptionMode(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // A missing mode falls back to "aes-128-xts". Any other string is passed through for
            // the engine to accept or reject.
            String encryptionMode = moduleContext.optString("encryptionMode", "aes-128-xts");
            int code = mRtcEngine.setEncryptionMode(encryptionMode);
            statusCallBack(moduleContext, code);
        }
    }

    //startRecordingService
    public void jsmethod_startRecordingService(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            String recordingKey = moduleContext.optString("recordingKey");
            statusCallBack(moduleContext, mRtcEngine.startRecordingService(recordingKey));
        }
    }


    //stopRecordingService
    public void jsmethod_stopRecordingService(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            String recordingKey = moduleContext.optString("recordingKey");
            statusCallBack(moduleContext, mRtcEngine.stopRecordingService(recordingKey));
        }
    }


    //startAudioMixing
    public void jsmethod_startAudioMixing(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            String path = moduleContext.optString("filePath");
            // The audio file path is resolved the same way as the recording path before it is
            // handed to the engine.
            if (path != null) {
                path = makeRealPath(path);
            }
            // Missing flags default to true, and a missing cycle defaults to 0. All four values go
            // to the engine unchanged.
            boolean loopback = moduleContext.optBoolean("loopback", true);
            boolean replace = moduleContext.optBoolean("replace", true);
            int cycle = moduleContext.optInt("cycle", 0);
            int code = mRtcEngine.startAudioMixing(path, loopback, replace, cycle);
            pathCallBack(moduleContext, code, path);
        }
    }

    //stopAudioMixing
    public void jsmethod_stopAudioMixing(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int code = mRtcEngine.stopAudioMixing();
            statusCallBack(moduleContext, code);
        }
    }

    //warningListener
    public void jsmethod_warningListener(UZModuleContext moduleContext) {
        // Each listener method follows the same pattern. With "enable" true or absent, this call's
        // context is stored on the listener. With false, null is stored, which clears that one
        // callback. A later call replaces any earlier registration for the same event.
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setWarningCallBack(enable ? moduleContext : null);
        }
    }

    //errorListener
    public void jsmethod_errorListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setErrCallBack(enable ? moduleContext : null);
        }
    }

    //audioQualityListener
    public void jsmethod_audioQualityListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setAudioQualityCallBack(enable ? moduleContext : null);
        }
    }

    //audioVolumeListener
    public void jsmethod_audioVolumeListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setAudioVolumeCallBack(enable ? moduleContext : null);
        }
    }

    //userJoinedListener
    public void jsmethod_userJoinedListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setUserJoinedCallBack(enable ? moduleContext : null);
        }
    }

    //rejoinChannelListener
    public void jsmethod_rejoinChannelListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            // Rejoin events use their own slot on the listener, so disabling userJoinedListener
            // does not affect it.
            mEventListener.setUserReJoinedCallBack(enable ? moduleContext : null);
        }
    }

    //userOfflineListener
    public void jsmethod_userOfflineListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setUserOfflineCallBack(enable ? moduleContext : null);
        }
    }

    //userMuteAudioListener
    public void jsmethod_userMuteAudioListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setUserMuteAudioCallBack(enable ? moduleContext : null);
        }
    }

    //rtcStatsListener
    public void jsmethod_rtcStatsListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setRtcStatsCallBack(enable ? moduleContext : null);
        }
    }

    //lastmileQualityListener
    public void jsmethod_lastmileQualityListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setLastmileQualityCallBack(enable ? moduleContext : null);
        }
    }

    //connectionInterruptedListener
    public void jsmethod_connectionInterruptedListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setConnectionInterruptedCallBack(enable ? moduleContext : null);
        }
    }

    //connectionLostListener
    public void jsmethod_connectionLostListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setConnectionLostCallBack(enable ? moduleContext : null);
        }
    }

    //networkQualityListener
    public void jsmethod_networkQualityListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setNetworkQualityCallBack(enable ? moduleContext : null);
        }
    }


    //setLogFile
    public void jsmethod_setLogFile(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // The log path is resolved through makeRealPath like the other file paths, and the
            // reply carries only the status.
            String filePath = moduleContext.optString("filePath");
            if (filePath != null) {
                filePath = makeRealPath(filePath);
            }
            int code = mRtcEngine.setLogFile(filePath);
            pathCallBack(moduleContext, code, filePath);
        }
    }

    //enableAudio

    public void jsmethod_enableAudio(UZModuleContext moduleContext) {
        // The enable and disable audio replies use pathCallBackEnable, which also maps a negative
        // code to status false.
        if (mRtcEngine != null) {
            int code = mRtcEngine.enableAudio();
            pathCallBackEnable(moduleContext, code);
        }

    }

    //disableAudio

    public void jsmethod_disableAudio(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int code = mRtcEngine.disableAudio();
            pathCallBackEnable(moduleContext, code);
        }
    }


    //uid    value
    //rect     x y w h
    public void jsmethod_initVideoRect(final UZModuleContext moduleContext) {

        // The rectangle defaults to the whole screen measured in dp, starting at the origin. Each
        // field of "rect" that is present overrides its default: for example {"x":10} keeps the
        // full-screen width and height but starts at x 10.
        int x = 0;
        int y = 0;
        int w = getScreenWidth(((Activity) context()));
        int h = getScreenHeight(((Activity) context()));
        // A missing uid gives key 0. Creating a second view for the same uid replaces the first
        // one below.
        int uid = moduleContext.optInt("uid", 0);
        JSONObject rect = moduleContext.optJSONObject("rect");
        if (rect != null) {
            x = rect.optInt("x");
            y = rect.optInt("y");
            w = rect.optInt("w", getScreenWidth(((Activity) context())));
            h = rect.optInt("h", getScreenHeight(((Activity) context())));
        }

        // fixed defaults to true. fixedOn is passed through to insertViewToCurWindow together with
        // fixed.
        boolean fixed = moduleContext.optBoolean("fixed", true);
        String fixedOn = moduleContext.optString("fixedOn");
        // The view is not created without an engine check, so it can be made and shown before
        // init. It only shows video once it is bound through setupLocalVideo or setupRemoteVideo.
        final SurfaceView surfaceView = RtcEngine.CreateRendererView(context());
        // The uid is stored as the view's tag so that the touch handler can report which view was
        // tapped without looking anything up in the map.
        surfaceView.setTag(uid);
        Log.i("debug", "====>" + surfaceView.hashCode());

        surfaceView.setClickable(true);

        // The handler returns true for every action, so the view consumes all touches. A tap
        // reports {"uid": tag} only on ACTION_UP, and only when a click listener is registered.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (mVideoClickCallbak != null) {
                            JSONObject ret = new JSONObject();
                            try {
                                ret.put("uid", (int) surfaceView.getTag());
                                mVideoClickCallbak.success(ret, false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                }
                return true;
            }
        });
        // HashMap.put returns the view previously stored for this uid. That view is removed from
        // the window so that it is not left on screen after its map entry is lost.
        SurfaceView replaced = mSurfaceViews.put(uid, surfaceView);
        if (replaced != null) {
            removeViewFromCurWindow(replaced);
        }

        // The view is added only after the map is updated, so the map and the window agree about
        // which view belongs to the uid.
        insertViewToCurWindow(surfaceView, layoutParams(x, y, w, h), fixedOn, fixed);

    }

    /**
     * Raising a view works by taking it out of the window and adding it back with new parameters
     * and a top z-order. An unknown uid does nothing.
     */
    public void jsmethod_bringToFront(UZModuleContext uzContext) {
        int uid = uzContext.optInt("uid");
        SurfaceView surfaceView = mSurfaceViews.get(uid);
        if (surfaceView != null) {
            removeViewFromCurWindow(surfaceView);
            ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
            RelativeLayout.LayoutParams realParams = null;
            // The width, height and offset are read in pixels and converted to dp for the
            // re-insert. For example, at a density of 3 a width of 900 px becomes 300 dp.
            if (params instanceof AbsoluteLayout.LayoutParams) {

                realParams = new RelativeLayout.LayoutParams(covertToDp(params.width), covertToDp(params.height));
                realParams.leftMargin = covertToDp(((AbsoluteLayout.LayoutParams) params).x);
                realParams.topMargin = covertToDp(((AbsoluteLayout.LayoutParams) params).y);
            }
            // MarginLayoutParams carries the position as left and top margins, not x and y, so
            // this branch reads those margins instead.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                realParams = new RelativeLayout.LayoutParams(covertToDp(params.width), covertToDp(params.height));
                realParams.leftMargin = covertToDp(((ViewGroup.MarginLayoutParams) params).leftMargin);
                realParams.topMargin = covertToDp(((ViewGroup.MarginLayoutParams) params).topMargin);
            }
            // Both z-order flags are set so that this SurfaceView draws above the other video
            // surfaces, which would otherwise cover it whatever the view order.
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
            insertViewToCurWindow(surfaceView, realParams);
        }

    }

    /**
     * Converts a pixel value to dp through UZCoreUtil.pixToDip. The result is an int, so fractions
     * are lost: 5 px at a density of 3 yields 1 dp, not 1.67.
     */
    public int covertToDp(int px) {
        return UZCoreUtil.pixToDip(px);
    }


    /**
     * Replies from here on arrive as tap events on any video view. Each tap's reply carries the
     * uid of the view.
     */
    public void jsmethod_addVideoClickListener(UZModuleContext uzContext) {
        mVideoClickCallbak = uzContext;

    }


    //closePreview
    public void jsmethod_closePreview(UZModuleContext moduleContext) {
        // Closing a view requires an engine, unlike creating one. A view made before init
        // therefore cannot be closed this way; destroy still removes it.
        if (mRtcEngine != null) {
            int uid = moduleContext.optInt("uid");
            if (mSurfaceViews != null) {
                final SurfaceView surfaceView = mSurfaceViews.get(uid);
                if (surfaceView != null) {
                    // The entry is removed from the map before the view leaves the window, so no
                    // later lookup can return a view that is already detached.
                    mSurfaceViews.remove(uid);
                    removeViewFromCurWindow(surfaceView);
                }

            }

        }
    }

    //resetVideoRect(uid,rect)
    public void jsmethod_resetVideoRect(UZModuleContext moduleContext) {
        // Moves or resizes an existing view in place. Fields absent from "rect" keep their current
        // values, and a uid with no view is ignored.
        int uid = moduleContext.optInt("uid");
        if (mSurfaceViews != null) {
            SurfaceView surfaceView = mSurfaceViews.get(uid);
            if (surfaceView != null) {
                JSONObject rect = moduleContext.optJSONObject("rect");
                // FrameLayout.LayoutParams is a kind of MarginLayoutParams, so it must be tested
                // first. Otherwise the next branch would catch it and swap in RelativeLayout
                // parameters.
                if (surfaceView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                    // Current values are converted to dp so that they can be mixed with the page's
                    // dp values. For example, at a density of 3 a left margin of 300 px becomes
                    // 100 dp; with {"w":200} the width becomes dipToPix(200), which is 600 px,
                    // while x stays 100 dp, which is 300 px.
                    int x = covertToDp(layoutParams.leftMargin);
                    int y = covertToDp(layoutParams.topMargin);
                    int w = covertToDp(layoutParams.width);
                    int h = covertToDp(layoutParams.height);

                    if (rect != null) {
                        x = rect.optInt("x", x);
                        y = rect.optInt("y", y);
                        w = rect.optInt("w", w);
                        h = rect.optInt("h", h);
                    }
                    // The view gets new parameters of the same class with the values converted
                    // back to pixels. Because of the int conversions, a round trip can shift a
                    // value by a pixel or so.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UZUtility.dipToPix(w), UZUtility.dipToPix(h));
                    params.setMargins(UZUtility.dipToPix(x), UZUtility.dipToPix(y), 0, 0);
                    surfaceView.setLayoutParams(params);
                } else if (surfaceView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) surfaceView.getLayoutParams();
                    int x = covertToDp(layoutParams.leftMargin);
                    int y = covertToDp(layoutParams.topMargin);
                    int w = covertToDp(layoutParams.width);
                    int h = covertToDp(layoutParams.height);

                    if (rect != null) {
                        x = rect.optInt("x", x);
                        y = rect.optInt("y", y);
                        w = rect.optInt("w", w);
                        h = rect.optInt("h", h);
                    }
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UZUtility.dipToPix(w), UZUtility.dipToPix(h));
                    params.setMargins(UZUtility.dipToPix(x), UZUtility.dipToPix(y), 0, 0);
                    surfaceView.setLayoutParams(params);
                } else {
                    // This branch assumes that any other parameter type is
                    // AbsoluteLayout.LayoutParams, which keeps the position as x and y rather than
                    // as margins.
                    AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) surfaceView.getLayoutParams();
                    int x = covertToDp(layoutParams.x);
                    int y = covertToDp(layoutParams.y);
                    int w = covertToDp(layoutParams.width);
                    int h = covertToDp(layoutParams.height);

                    if (rect != null) {
                        x = rect.optInt("x", x);
                        y = rect.optInt("y", y);
                        w = rect.optInt("w", w);
                        h = rect.optInt("h", h);
                    }
                    AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(UZUtility.dipToPix(w), UZUtility.dipToPix(h), UZUtility.dipToPix(x), UZUtility.dipToPix(y));
                    // The old parameters get the new size as well before they are replaced, so
                    // both objects hold the same width and height.
                    surfaceView.getLayoutParams().width = UZUtility.dipToPix(w);
                    surfaceView.getLayoutParams().height = UZUtility.dipToPix(h);
                    surfaceView.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Builds parameters that place the view at (x, y) through its left and top margins with the
     * given size. The right and bottom margins are zero.
     */
    private RelativeLayout.LayoutParams layoutParams(int x, int y, int w, int h) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.setMargins(x, y, 0, 0);
        return params;
    }


    // Call enableVideo and disableVideo methods to enable and disable the video respectively.
    public void jsmethod_enableVideo(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int code = mRtcEngine.enableVideo();
            statusCallBack(moduleContext, code);
        }
    }

    public void jsmethod_disableVideo(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int code = mRtcEngine.disableVideo();
            statusCallBack(moduleContext, code);
        }
    }

    //startPreview
    public void jsmethod_startPreview(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int code = mRtcEngine.startPreview();
            statusCallBack(moduleContext, code);
        }
    }

    //stopPreview
    public void jsmethod_stopPreview(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int code = mRtcEngine.stopPreview();
            statusCallBack(moduleContext, code);
        }
    }

    //setVideoProfile
    public void jsmethod_setVideoProfile(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // A missing profile defaults to "120P". getVideoProfile maps any unknown name to 0,
            // the same value that "120P" gives.
            String profileString = moduleContext.optString("profile", "120P");
            boolean swapWidthAndHeight = moduleContext.optBoolean("swapWidthAndHeight", false);
            int code = mRtcEngine.setVideoProfile(getVideoProfile(profileString), swapWidthAndHeight);
            statusCallBack(moduleContext, code);

        }
    }

    //setupLocalVideo
    public void jsmethod_setupLocalVideo(UZModuleContext moduleContext) {
        int uid = moduleContext.optInt("uid");
        // The view for this uid must already exist from initVideoRect. Otherwise nothing is bound
        // and no reply is sent.
        if (mRtcEngine != null && mSurfaceViews.get(uid) != null) {
            // The render mode defaults to adaptive. Only the exact strings "RENDER_MODE_HIDDEN"
            // and "RENDER_MODE_FIT" change it.
            String renderMode = moduleContext.optString("renderMode", "RENDER_MODE_ADAPTIVE");
            int mode = VideoCanvas.RENDER_MODE_ADAPTIVE;
            if (renderMode.equals("RENDER_MODE_HIDDEN")) {
                mode = VideoCanvas.RENDER_MODE_HIDDEN;
            } else if (renderMode.equals("RENDER_MODE_FIT")) {
                mode = VideoCanvas.RENDER_MODE_FIT;
            }
            VideoCanvas vidCanvas = new VideoCanvas(mSurfaceViews.get(uid), mode, uid);
            int code = mRtcEngine.setupLocalVideo(vidCanvas);
            statusCallBack(moduleContext, code);

        }
    }

    /**
     * Removes every registered view from the window, then empties the map, then releases the
     * engine. The listener and mInnerModule are left as they are, so a later init builds a fresh
     * engine around the same listener.
     */
    public void jsmethod_destroy(UZModuleContext moduleContext) {
        Iterator<Map.Entry<Integer, SurfaceView>> entries = mSurfaceViews.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry<Integer, SurfaceView> entry = entries.next();
            SurfaceView surfaceView = entry.getValue();
            removeViewFromCurWindow(surfaceView);
        }
        mSurfaceViews.clear();
        // RtcEngine.destroy is static. Clearing the field afterwards makes every engine-backed
        // method a no-op until init runs again.
        RtcEngine.destroy();
        mRtcEngine = null;
    }

    //setupRemoteVideo
    public void jsmethod_setupRemoteVideo(UZModuleContext moduleContext) {
        int uid = moduleContext.optInt("uid");
        // Binding a remote stream follows the same rules as setupLocalVideo. The uid selects both
        // the view and the remote user whose video it renders.
        if (mRtcEngine != null && mSurfaceViews.get(uid) != null) {
            String renderMode = moduleContext.optString("renderMode", "RENDER_MODE_ADAPTIVE");
            int mode = VideoCanvas.RENDER_MODE_ADAPTIVE;
            if (renderMode.equals("RENDER_MODE_HIDDEN")) {
                mode = VideoCanvas.RENDER_MODE_HIDDEN;
            } else if (renderMode.equals("RENDER_MODE_FIT")) {
                mode = VideoCanvas.RENDER_MODE_FIT;
            }
            VideoCanvas vidCanvas = new VideoCanvas(mSurfaceViews.get(uid), mode, uid);
            int code = mRtcEngine.setupRemoteVideo(vidCanvas);
            statusCallBack(moduleContext, code);
        }
    }

    //switchCamera
    public void jsmethod_switchCamera(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // Like the other simple toggles, this reports only whether the engine's return code
            // was negative.
            int code = mRtcEngine.switchCamera();
            statusCallBack(moduleContext, code);
        }
    }

    //enableLocalVideo
    public void jsmethod_enableLocalVideo(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enabled = moduleContext.optBoolean("enabled", true);
            int code = mRtcEngine.enableLocalVideo(enabled);
            statusCallBack(moduleContext, code);
        }
    }

    //muteLocalVideoStream
    public void jsmethod_muteLocalVideoStream(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean muted = moduleContext.optBoolean("muted", true);
            int code = mRtcEngine.muteLocalVideoStream(muted);
            statusCallBack(moduleContext, code);
        }
    }

    //muteAllRemoteVideoStreams
    public void jsmethod_muteAllRemoteVideoStreams(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean muted = moduleContext.optBoolean("muted", true);
            int code = mRtcEngine.muteAllRemoteVideoStreams(muted);
            statusCallBack(moduleContext, code);
        }
    }

    //muteRemoteVideoStream
    public void jsmethod_muteRemoteVideoStream(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean muted = moduleContext.optBoolean("muted", true);
            int uid = moduleContext.optInt("uid");
            int code = mRtcEngine.muteRemoteVideoStream(uid, muted);
            statusCallBack(moduleContext, code);
        }
    }

    //firstLocalVideoFrameListener
    public void jsmethod_firstLocalVideoFrameListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setFirstLocalVideoFrameCallBack(enable ? moduleContext : null);
        }
    }

    //firstRemoteVideoFrameListener
    public void jsmethod_firstRemoteVideoFrameListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setFirstRemoteVideoFrameCallBack(enable ? moduleContext : null);
        }
    }

    //userMuteVideoListener
    public void jsmethod_userMuteVideoListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setUserMuteVideoCallBack(enable ? moduleContext : null);
        }
    }

    //firstRemoteVideoDecodedListener
    public void jsmethod_firstRemoteVideoDecodedListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setFirstRemoteVideoDecodedCallBack(enable ? moduleContext : null);
        }
    }

    //userEnableVideoListener
    public void jsmethod_userEnableVideoListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setUserEnableVideoCallBack(enable ? moduleContext : null);
        }
    }

    //localVideoStatListener
    public void jsmethod_localVideoStatListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setLocalVideoStatCallBack(enable ? moduleContext : null);
        }
    }

    //remoteVideoStatListener
    public void jsmethod_remoteVideoStatListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setRemoteVideoStatCallBack(enable ? moduleContext : null);
        }
    }

    //cameraReadyListener
    public void jsmethod_cameraReadyListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setCameraReadyCallBack(enable ? moduleContext : null);
        }
    }

    //videoStoppedListener
    public void jsmethod_videoStoppedListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setVideoStoppedCallBack(enable ? moduleContext : null);
        }
    }

    //streamMessageListener
    public void jsmethod_streamMessageListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setStreamMessageCallBack(enable ? moduleContext : null);
        }
    }

    //streamMessageErrorListener
    public void jsmethod_streamMessageErrorListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setStreamMessageErrorCallBack(enable ? moduleContext : null);
        }
    }

    //audioMixingFinishedListener
    public void jsmethod_audioMixingFinishedListener(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enable = moduleContext.optBoolean("enable", true);
            mEventListener.setAudioMixingFinishedCallBack(enable ? moduleContext : null);
        }
    }

    //setClientRoleOrAndroid
    public void jsmethod_setClientRoleOrAndroid(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // A missing role defaults to 2, and the integer is passed to the engine without any
            // mapping.
            int role = moduleContext.optInt("role", 2);
            int code = mRtcEngine.setClientRole(role);
            statusCallBack(moduleContext, code);
        }
    }

    //setRemoteVideoStream
    public void jsmethod_setRemoteVideoStream(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int uid = moduleContext.optInt("uid");
            // Only "low" selects stream type 1. A missing key defaults to "medium", and that or
            // any other value gives 0.
            String typeString = moduleContext.optString("type", "medium");
            int type = 0;
            if (typeString.equals("low")) {
                type = 1;
            }
            int code = mRtcEngine.setRemoteVideoStreamType(uid, type);
            statusCallBack(moduleContext, code);
        }

    }

    //enableWebSdkInteroperability
    public void jsmethod_enableWebSdkInteroperability(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // The page has no argument here: interoperability is always switched on.
            int code = mRtcEngine.enableWebSdkInteroperability(true);
            statusCallBack(moduleContext, code);
        }
    }

    //setAudioProfile
    public void jsmethod_setAudioProfile(UZModuleContext moduleContext) {
        // Profile and scenario names are compared case-sensitively, and the expected casing
        // differs between names: "speechStandard" but "MusicHighQuality". A mismatch or unknown
        // name falls back to 0 without any error.
        String profile = moduleContext.optString("profile", "default");
        String scenario = moduleContext.optString("scenario", "default");
        int audioProfile = 0;
        int audioScenario = 0;
        if (profile.equals("default")) {
            audioProfile = 0;
        } else if (profile.equals("speechStandard")) {
            audioProfile = 1;
        } else if (profile.equals("musicStandard")) {
            audioProfile = 2;
        } else if (profile.equals("MusicStandardStereo")) {
            audioProfile = 3;
        } else if (profile.equals("MusicHighQuality")) {
            audioProfile = 4;
        } else if (profile.equals("MusicHighQualityStereo")) {
            audioProfile = 5;
        }
        if (scenario.equals("default")) {
            audioScenario = 0;
        } else if (scenario.equals("chatRoom")) {
            audioScenario = 1;
        } else if (scenario.equals("Education")) {
            audioScenario = 2;
        } else if (scenario.equals("GameStreaming")) {
            audioScenario = 3;
        } else if (scenario.equals("ShowRoom")) {
            audioScenario = 4;
        }
        // The reply carries the raw engine code under "code" rather than a status flag. Callers
        // must therefore check the value's sign themselves.
        if (mRtcEngine != null) {
            int code = mRtcEngine.setAudioProfile(audioProfile, audioScenario);

            JSONObject ret = new JSONObject();
            try {
                ret.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(ret, false);
        }
    }

    //setLocalVoicePitch
    public void jsmethod_setLocalVoicePitch(UZModuleContext moduleContext) {
        // Pitch defaults to 1.0. The reply carries the raw "code" as setAudioProfile does.
        double pitch = moduleContext.optDouble("pitch", 1.0);
        if (mRtcEngine != null) {

            int code = mRtcEngine.setLocalVoicePitch(pitch);
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(ret, false);
        }
    }

    //setLocalVoiceEqualization
    public void jsmethod_setLocalVoiceEqualization(UZModuleContext moduleContext) {
        // Missing band values read as 0. Neither this method nor setLocalVoiceReverb below sends a
        // reply.
        int bandFrequency = moduleContext.optInt("bandFrequency");
        int bandGain = moduleContext.optInt("bandGain");
        if (mRtcEngine != null) {
            mRtcEngine.setLocalVoiceEqualization(bandFrequency, bandGain);

        }
    }

    //setLocalVoiceReverb
    public void jsmethod_setLocalVoiceReverb(UZModuleContext moduleContext) {
        int reverbKey = moduleContext.optInt("reverbKey");
        int value = moduleContext.optInt("value");
        if (mRtcEngine != null) {
            mRtcEngine.setLocalVoiceReverb(reverbKey, value);
        }
    }

    //setDefaultAudioRouteToSpeakerphone
    public void jsmethod_setDefaultAudioRouteToSpeakerphone(UZModuleContext moduleContext) {
        // A missing flag reads as false.
        boolean defaultToSpeaker = moduleContext.optBoolean("defaultToSpeaker");
        if (mRtcEngine != null) {
            int code = mRtcEngine.setDefaultAudioRoutetoSpeakerphone(defaultToSpeaker);
            statusCallBack(moduleContext, code);
        }
    }

    //enableInEarMonitoring
    public void jsmethod_enableInEarMonitoring(UZModuleContext moduleContext) {
        // A missing flag reads as false, so calling this without arguments turns monitoring off.
        boolean enabled = moduleContext.optBoolean("enabled");
        if (mRtcEngine != null) {
            int code = mRtcEngine.enableInEarMonitoring(enabled);
            statusCallBack(moduleContext, code);
        }
    }

    //setInEarMonitoringVolume
    public void jsmethod_setInEarMonitoringVolume(UZModuleContext moduleContext) {

        // The volume is read as a double and truncated toward zero: 55.9 becomes 55, and a missing
        // value gives 100. The reply carries the raw code.
        int volume = (int) moduleContext.optDouble("volume", 100);
        if (mRtcEngine != null) {
            int code = mRtcEngine.setInEarMonitoringVolume(volume);

            JSONObject ret = new JSONObject();
            try {
                ret.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(ret, false);
        }
    }

    //private method

    /**
     * getVideoProfile
     */
    private int getVideoProfile(String profileString) {
        // Maps a profile name to its integer code. Null, an unknown name and "120P" all give 0.
        // For example, "360P_4" gives 33 and "720P" gives 50.
        int profile = 0;
        if (profileString != null) {
            if (profileString.equals("120P")) {
                profile = 0;
            } else if (profileString.equals("120P_3")) {
                profile = 2;
            } else if (profileString.equals("180P")) {
                profile = 10;
            } else if (profileString.equals("180P_3")) {
                profile = 12;
            } else if (profileString.equals("240P")) {
                profile = 20;
            } else if (profileString.equals("240P_3")) {
                profile = 22;
            } else if (profileString.equals("240P_4")) {
                profile = 23;
            } else if (profileString.equals("360P")) {
                profile = 30;
            } else if (profileString.equals("360P_3")) {
                profile = 32;
            } else if (profileString.equals("360P_4")) {
                profile = 33;
            } else if (profileString.equals("360P_6")) {
                profile = 35;
            } else if (profileString.equals("360P_7")) {
                profile = 36;
            } else if (profileString.equals("360P_8")) {
                profile = 37;
            } else if (profileString.equals("480P")) {
                profile = 40;
            } else if (profileString.equals("480P_3")) {
                profile = 42;
            } else if (profileString.equals("480P_4")) {
                profile = 43;
            } else if (profileString.equals("480P_6")) {
                profile = 45;
            } else if (profileString.equals("480P_8")) {
                profile = 47;
            } else if (profileString.equals("480P_9")) {
                profile = 48;
            } else if (profileString.equals("720P")) {
                profile = 50;
            } else if (profileString.equals("720P_3")) {
                profile = 52;
            } else if (profileString.equals("720P_5")) {
                profile = 54;
            } else if (profileString.equals("720P_6")) {
                profile = 55;
            }

        }
        return profile;
    }

    /**
     * Returns the display width in dp, not pixels. initVideoRect uses it as the default view
     * width.
     */
    private int getScreenWidth(Activity act) {
        DisplayMetrics metric = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return UZCoreUtil.pixToDip(metric.widthPixels);
    }

    /**
     * Returns the display height in dp, the default view height for initVideoRect.
     */
    private int getScreenHeight(Activity act) {
        DisplayMetrics metric = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return UZCoreUtil.pixToDip(metric.heightPixels);
    }

    private void callIdCallBack(UZModuleContext moduleContext, String callId) {
        JSONObject ret = new JSONObject();
        try {
            // TextUtils.isEmpty treats null and "" alike. Either one gives {"status": false}
            // without a callId key.
            if (TextUtils.isEmpty(callId)) {
                ret.put("status", false);
            } else {
                ret.put("status", true);
                ret.put("callId", callId);
            }
            moduleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the sign of code matters: -1 gives status false, and 0 or any positive value gives
     * true. The filePath argument is not included in the reply.
     */
    private void pathCallBack(UZModuleContext moduleContext, int code, String filePath) {
        boolean status = true;
        JSONObject ret = new JSONObject();
        if (code < 0) {
            status = false;
        }
        try {
            ret.put("status", status);
            moduleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reply rule as statusCallBack.
     */
    private void pathCallBackEnable(UZModuleContext moduleContext, int code) {
        boolean status = true;
        JSONObject ret = new JSONObject();
        if (code < 0) {
            status = false;
        }
        try {
            ret.put("status", status);
            moduleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The shared reply for most methods. For example, code -2 gives {"status": false}, and code 0
     * gives {"status": true}.
     */
    private void statusCallBack(UZModuleContext moduleContext, int code) {
        boolean status = true;
        JSONObject ret = new JSONObject();
        if (code < 0) {
            status = false;
        }
        try {
            ret.put("status", status);
            moduleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getParaCallBack(UZModuleContext moduleContext, String result) {
        boolean status = true;
        JSONObject ret = new JSONObject();
        try {
            // Status is false only when the engine returned null. Any string, including an empty
            // one, gives true.
            ret.put("status", result == null ? false : status);
            ret.put("result", result);
            moduleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
