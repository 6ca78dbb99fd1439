/*
 * Forwards Agora RTC engine events to script-side module callback contexts as JSON. The engine
 * calls the overridden handler methods. Each handler checks whether a context was registered
 * through the matching setter; if one was, a helper builds a JSONObject from the event arguments
 * and passes it to that context's success or error method. Contexts are set one by one, in any
 * order, and stay null until set, so events with no registered context are dropped without a
 * trace. Join and leave replies pass true as the second argument to success or error; every other
 * reply passes false.
 */
package com.example.agoralive;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import io.agora.rtc.IRtcEngineEventHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One handler instance holds every registered context, so a context set here affects only the
 * events routed through this instance. Every reply helper follows the same pattern: it creates a
 * fresh JSONObject, fills it, then calls the context. If any put throws a JSONException, the stack
 * trace is printed and the call to the context is skipped, so that event produces no reply.
 */
public class EventListener extends IRtcEngineEventHandler {

    /**
     * Each field is written only by its own setter and read by the matching engine override. A
     * null value means nobody listens, and the overrides test for null before calling a helper.
     * Because of that check, the helpers below dereference their field without testing it again.
     */
    private UZModuleContext mJoinCallBack;
    private UZModuleContext mLeaveCallBack;
    private UZModuleContext mWarningCallBack;
    private UZModuleContext mErrCallBack;
    private UZModuleContext mAudioQualityCallBack;
    private UZModuleContext mAudioVolumeCallBack;
    private UZModuleContext mUserJoinedCallBack;
    private UZModuleContext mUserReJoinedCallBack;
    private UZModuleContext mUserOfflineCallBack;
    private UZModuleContext mUserMuteAudioCallBack;
    private UZModuleContext mRtcStatsCallBack;

    /**
     * Contexts for network-level events; the interrupted and lost ones receive only a status flag.
     */
    private UZModuleContext mLastmileQualityCallBack;
    private UZModuleContext mConnectionInterruptedCallBack;
    private UZModuleContext mConnectionLostCallBack;
    private UZModuleContext mNetworkQualityCallBack;

    /**
     * Contexts for video events; camera-ready and video-stopped share the status-only reply, and
     * the two first-remote-frame contexts share one helper.
     */
    private UZModuleContext mCameraReadyCallBack;
    private UZModuleContext mFirstLocalVideoFrameCallBack;
    private UZModuleContext mFirstRemoteVideoFrameCallBack;
    private UZModuleContext mFirstRemoteVideoDecodedCallBack;
    private UZModuleContext mLocalVideoStatCallBack;
    private UZModuleContext mRemoteVideoStatCallBack;
    private UZModuleContext mUserMuteVideoCallBack;
    private UZModuleContext mUserEnableVideoCallBack;
    private UZModuleContext mVideoStoppedCallBack;

    /**
     * Contexts for data-stream messages and for the end of audio mixing; the last receives only a
     * status flag.
     */
    private UZModuleContext mStreamMessageCallBack;
    private UZModuleContext mStreamMessageErrorCallBack;
    private UZModuleContext mAudioMixingFinishedCallBack;

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed){
        // Code 0 is always passed here, so joinCallBack takes its success branch and sends
        // channel, uid and elapsed. Its error branch can only be reached by calling joinCallBack
        // directly with another code.
        if(mJoinCallBack != null) joinCallBack(0, channel, uid, elapsed);
    }

    @Override
    public void onLeaveChannel(RtcStats stats){
        // Passes true so that leaveCallBack copies the traffic and CPU figures from stats into the
        // reply.
        if(mLeaveCallBack != null) leaveCallBack(stats, true);
    }

    @Override
    public void onError(int err){
        if(mErrCallBack != null) errCallBack(err);
    }

    @Override
    public void onWarning(int warn){
        if(mWarningCallBack != null) warningCallBack(warn);
    }

    @Override
    public void onAudioQuality(int uid, int quality, short delay, short lost){
        if(mAudioQualityCallBack != null) audioQualityCallBack(uid, quality, delay, lost);
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        if(mAudioVolumeCallBack != null) audioVolumeCallBack(speakers, totalVolume);
    }

    @Override
    public void onUserJoined(int uid, int elapsed){
        if(mUserJoinedCallBack!= null) userJoinedCallBack(uid, elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason){
        if(mUserOfflineCallBack != null) userOfflineCallBack(uid, reason);
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted){
        if(mUserMuteAudioCallBack != null) userMuteAudioCallBack(uid, muted);
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        if(mRtcStatsCallBack != null) rtcStatsCallBack(stats);
    }

    @Override
    public void onLastmileQuality(int quality) {
        if(mLastmileQualityCallBack != null) lastmileQualityCallBack(quality);
    }

    @Override
    public void onConnectionInterrupted(){
        // Events that carry no data share statusCallBack. Connection interrupted, connection lost,
        // camera ready, video stopped and audio mixing finished each send {"status": true} to
        // their own context.
        if(mConnectionInterruptedCallBack != null) statusCallBack(mConnectionInterruptedCallBack, true);
    }

    @Override
    public void onConnectionLost(){
        if(mConnectionLostCallBack != null)
            statusCallBack(mConnectionLostCallBack, true);
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        if(mNetworkQualityCallBack != null) networkQualityCallBack(uid, txQuality, rxQuality);
    }

    @Override
    public void onCameraReady() {
        if(mCameraReadyCallBack != null) statusCallBack(mCameraReadyCallBack, true);
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        if(mFirstLocalVideoFrameCallBack != null) firstLocalVideoFrameCallBack(width, height, elapsed);
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        // The first remote frame and the first remote decoded frame use one helper. Only the
        // context passed in tells the script side which of the two events fired.
        if(mFirstRemoteVideoFrameCallBack != null) firstRemoteVideoCallBack(mFirstRemoteVideoFrameCallBack, uid, width, height, elapsed);
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        if(mFirstRemoteVideoDecodedCallBack != null) firstRemoteVideoCallBack(mFirstRemoteVideoDecodedCallBack, uid, width, height, elapsed);
    }

    @Override
    public void onLocalVideoStats(LocalVideoStats stats) {
        if(mLocalVideoStatCallBack != null) localVideoStatCallBack(stats);
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        if(mRemoteVideoStatCallBack != null) remoteVideoStatCallBack(stats);
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        if(mUserMuteVideoCallBack != null) userMuteVideoCallBack(uid, muted);
    }

    @Override
    public void onUserEnableVideo(int uid, boolean enabled) {
        if(mUserEnableVideoCallBack != null) userEnableVideoCallBack(uid, enabled);
    }

    @Override
    public void onVideoStopped() {
        if(mVideoStoppedCallBack != null) statusCallBack(mVideoStoppedCallBack, true);
    }

    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {
        if(mStreamMessageCallBack != null) streamMessageCallBack(uid, streamId, data);
    }

    @Override
    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
        if(mStreamMessageErrorCallBack != null) streamMessageErrorCallBack(uid, streamId, error, missed, cached);
    }

    @Override
    public void onAudioMixingFinished() {
        if(mAudioMixingFinishedCallBack != null) statusCallBack(mAudioMixingFinishedCallBack, true);
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed){
        // A rejoin goes to its own context, separate from the join context, and unlike a join it
        // is replied to with false as the second success argument.
        if(mUserReJoinedCallBack != null) useReJoinedCallBack(channel, uid, elapsed);
    }

    /**
     * Warnings are reported under the key "errCode", the same key errCallBack uses. The two are
     * told apart only by which context receives them.
     */
    public void warningCallBack(int warn){
        JSONObject ret = new JSONObject();
        try {
            ret.put("errCode", warn);
            mWarningCallBack.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: engine error 17 sends {"errCode": 17} to the error context.
     */
    public void errCallBack(int err){
        JSONObject ret = new JSONObject();
        try {
            ret.put("errCode", err);
            mErrCallBack.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply's status is code >= 0, while the data fields are added only when code is exactly
     * 0. For code 0 with channel "room", uid 42 and elapsed 300, success receives {"status": true,
     * "channel": "room", "uid": 42, "elapsed": 300}. For code -2, error receives {"status": false}
     * plus a second object {"code": -2}.
     */
    public void joinCallBack(int code, String channel, int uid, int elapsed){
        JSONObject ret = new JSONObject();
        // The err object is filled only on the error branch; on success it is created but never
        // sent.
        JSONObject err = new JSONObject();
        try {
            ret.put("status", code >= 0);
            if(code == 0) {
                ret.put("channel", channel);
                ret.put("uid", uid);
                ret.put("elapsed", elapsed);
                mJoinCallBack.success(ret, true);
            } else {
                err.put("code", code);
                mJoinCallBack.error(ret, err, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The status is always true, because this helper is only reached from the engine's
     * rejoin-success event. The remaining fields mirror the success shape of joinCallBack.
     */
    public void useReJoinedCallBack(String channel, int uid, int elapsed){
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("channel", channel);
            ret.put("uid", uid);
            ret.put("elapsed", elapsed);
            mUserReJoinedCallBack.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With status false, only {"status": false} is sent and stats is not read. The engine override
     * always passes true, so the statistics branch runs for every engine-driven leave.
     */
    public void leaveCallBack(RtcStats stats, boolean status){
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
            if(status){
                ret.put("totalDuration", stats.totalDuration);
                ret.put("txBytes", stats.txBytes);
                ret.put("rxBytes", stats.rxBytes);
                ret.put("txKBitRate", stats.txKBitRate);
                ret.put("rxKBitRate", stats.rxKBitRate);
                ret.put("cpuTotalUsage", stats.cpuTotalUsage);
                // The key is spelled "cpuAPPUsage" although the source field is cpuAppUsage.
                // Script code must read the upper-case spelling, and rtcStatsCallBack uses the
                // same key.
                ret.put("cpuAPPUsage", stats.cpuAppUsage);
            }
            mLeaveCallBack.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The short delay and lost values are widened to int when put into the JSON. The numbers pass
     * through unchanged, with no unit conversion.
     */
    public void audioQualityCallBack(int uid, int quality, short delay, short lost){
        JSONObject ret = new JSONObject();
        try {
            ret.put("uid", uid);
            ret.put("quality", quality);
            ret.put("delay", delay);
            ret.put("lost", lost);
            mAudioQualityCallBack.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void userJoinedCallBack(int uid, int elapsed){
        JSONObject ret = new JSONObject();
        try {
            ret.put("uid", uid);
            ret.put("elapsed", elapsed);
            mUserJoinedCallBack.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void userOfflineCallBack(int uid, int reason){
        JSONObject ret = new JSONObject();
        try {
            ret.put("uid", uid);
            ret.put("reason", reason);
            mUserOfflineCallBack.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void userMuteAudioCallBack(int uid, boolean muted){
        JSONObject ret = new JSONObject();
        try {
            ret.put("uid", uid);
            ret.put("muted", muted);
            mUserMuteAudioCallBack.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null speakers array still produces a reply, with an empty "speakers" list and the total
     * volume. Example: two speakers (uid 1, volume 80) and (uid 7, volume 20) with totalVolume 95
     * give {"totalVolume": 95, "speakers": [{"uid": 1, "volume": 80}, {"uid": 7, "volume": 20}]},
     * in the engine's order.
     */
    public void audioVolumeCallBack(AudioVolumeInfo[] speakers, int totalVolume){
        JSONObject ret = new JSONObject();
        JSONArray speakersJson = new JSONArray();
        try {
            if(speakers != null) {
                for (AudioVolumeInfo avi : speakers) {
                    JSONObject speaker = new JSONObject();
                    speaker.put("uid", avi.uid);
                    speaker.put("volume", avi.volume);
                    speakersJson.put(speaker);
                }
            }
            ret.put("totalVolume", totalVolume);
            ret.put("speakers", speakersJson);
            mAudioVolumeCallBack.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same keys as the leave reply plus "users", but carries no "status" key, since the
     * engine reports these periodic statistics without any outcome.
     */
    public void rtcStatsCallBack(RtcStats stats){
        JSONObject ret = new JSONObject();
        try {
            ret.put("totalDuration", stats.totalDuration);
            ret.put("txBytes", stats.txBytes);
            ret.put("rxBytes", stats.rxBytes);
            ret.put("txKBitRate", stats.txKBitRate);
            ret.put("rxKBitRate", stats.rxKBitRate);
            ret.put("cpuTotalUsage", stats.cpuTotalUsage);
            ret.put("cpuAPPUsage", stats.cpuAppUsage);
            ret.put("users", stats.users);
            mRtcStatsCallBack.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the engine's last-mile quality value unchanged under "quality", with no mapping to
     * text.
     */
    public void lastmileQualityCallBack(int quality){
        JSONObject ret = new JSONObject();
        try {
            ret.put("quality", quality);
            mLastmileQualityCallBack.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the only private helper. It is shared by the five payload-free events and takes the
     * target context as an argument instead of reading a field. The caller must pass a non-null
     * context.
     */
    private void statusCallBack(UZModuleContext moduleContext, boolean status){
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
            moduleContext.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uplink and downlink quality are sent as separate keys for the uid the engine reports; both
     * values are passed through unchanged.
     */
    public void networkQualityCallBack(int uid, int txQuality, int rxQuality){
        JSONObject ret = new JSONObject();
        try {
            ret.put("uid", uid);
            ret.put("txQuality", txQuality);
            ret.put("rxQuality", rxQuality);
            mNetworkQualityCallBack.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries no uid, because this event concerns the local camera stream only.
     */
    public void firstLocalVideoFrameCallBack(int width, int height, int elapsed){
        JSONObject ret = new JSONObject();
        try {
            ret.put("width", width);
            ret.put("height", height);
            ret.put("elapsed", elapsed);
            mFirstLocalVideoFrameCallBack.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the context as a parameter so that two engine events can share one JSON layout.
     */
    public void firstRemoteVideoCallBack(UZModuleContext moduleContext, int uid, int width, int height, int elapsed){
        JSONObject ret = new JSONObject();
        try {
            ret.put("uid", uid);
            ret.put("width", width);
            ret.put("height", height);
            ret.put("elapsed", elapsed);
            moduleContext.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the sent bitrate and sent frame rate are forwarded; any other figures in
     * LocalVideoStats do not reach the script side.
     */
    public void localVideoStatCallBack(LocalVideoStats stats){
        JSONObject ret = new JSONObject();
        try {
            ret.put("sentBitrate", stats.sentBitrate);
            ret.put("sentFrameRate", stats.sentFrameRate);
            mLocalVideoStatCallBack.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void remoteVideoStatCallBack(RemoteVideoStats stats){
        JSONObject ret = new JSONObject();
        try {
            ret.put("uid", stats.uid);
            ret.put("width", stats.width);
            ret.put("height", stats.height);
            ret.put("receivedBitrate", stats.receivedBitrate);
            // The "receivedFrameRate" key is filled from decoderOutputFrameRate. Script code
            // should read it as the decoder's output rate, under the received name.
            ret.put("receivedFrameRate", stats.decoderOutputFrameRate);
            ret.put("delay", stats.delay);
            mRemoteVideoStatCallBack.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void userMuteVideoCallBack(int uid, boolean muted){
        JSONObject ret = new JSONObject();
        try {
            ret.put("uid", uid);
            ret.put("muted", muted);
            mUserMuteVideoCallBack.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void userEnableVideoCallBack(int uid, boolean enabled){
        JSONObject ret = new JSONObject();
        try {
            ret.put("uid", uid);
            ret.put("enabled", enabled);
            mUserEnableVideoCallBack.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void streamMessageCallBack(int uid, int streamId, byte[] data){
        JSONObject ret = new JSONObject();
        try {
            ret.put("uid", uid);
            ret.put("streamId", streamId);
            // The payload bytes are decoded with the platform default charset, UTF-8 on Android.
            // Senders must therefore encode text the same way for it to arrive intact, and binary
            // payloads may not survive this conversion.
            ret.put("data", new String(data));
            mStreamMessageCallBack.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All five error figures from the engine are copied unchanged, so the script side sees the
     * same error, missed and cached counts the engine reports.
     */
    public void streamMessageErrorCallBack(int uid, int streamId, int error, int missed, int cached){
        JSONObject ret = new JSONObject();
        try {
            ret.put("uid", uid);
            ret.put("streamId", streamId);
            ret.put("error", error);
            ret.put("missed", missed);
            ret.put("cached", cached);
            mStreamMessageErrorCallBack.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every setter replaces whatever context was stored before, so only the latest registration
     * for an event receives replies. Passing null stops forwarding that event, because the
     * override's null check then fails.
     */
    public void setJoinCallBack(UZModuleContext joinCallBack) {
        mJoinCallBack = joinCallBack;
    }

    public void setLeaveCallBack(UZModuleContext leaveCallBack) {
        mLeaveCallBack = leaveCallBack;
    }

    public void setWarningCallBack(UZModuleContext warningCallBack) {
        mWarningCallBack = warningCallBack;
    }

    public void setErrCallBack(UZModuleContext errCallBack) {
        mErrCallBack = errCallBack;
    }

    public void setAudioQualityCallBack(UZModuleContext audioQualityCallBack) {
        this.mAudioQualityCallBack = audioQualityCallBack;
    }

    public void setAudioVolumeCallBack(UZModuleContext audioVolumeCallBack) {
        mAudioVolumeCallBack = audioVolumeCallBack;
    }

    public void setUserJoinedCallBack(UZModuleContext userJoinedCallBack) {
        mUserJoinedCallBack = userJoinedCallBack;
    }

    /**
     * This context is separate from the join context. Registering only a join context leaves
     * rejoin events unreported.
     */
    public void setUserReJoinedCallBack(UZModuleContext userReJoinedCallBack) {
        mUserReJoinedCallBack = userReJoinedCallBack;
    }

    public void setUserOfflineCallBack(UZModuleContext userOfflineCallBack) {
        mUserOfflineCallBack = userOfflineCallBack;
    }

    public void setUserMuteAudioCallBack(UZModuleContext userMuteAudioCallBack) {
        mUserMuteAudioCallBack = userMuteAudioCallBack;
    }

    public void setRtcStatsCallBack(UZModuleContext rtcStatsCallBack) {
        this.mRtcStatsCallBack = rtcStatsCallBack;
    }

    public void setLastmileQualityCallBack(UZModuleContext lastmileQualityCallBack) {
        this.mLastmileQualityCallBack = lastmileQualityCallBack;
    }

    public void setConnectionInterruptedCallBack(UZModuleContext connectionInterruptedCallBack) {
        this.mConnectionInterruptedCallBack = connectionInterruptedCallBack;
    }

    public void setConnectionLostCallBack(UZModuleContext connectionLostCallBack) {
        this.mConnectionLostCallBack = connectionLostCallBack;
    }

    public void setNetworkQualityCallBack(UZModuleContext networkQualityCallBack) {
        this.mNetworkQualityCallBack = networkQualityCallBack;
    }

    public void setFirstLocalVideoFrameCallBack(UZModuleContext firstLocalVideoFrameCallBack) {
        this.mFirstLocalVideoFrameCallBack = firstLocalVideoFrameCallBack;
    }

    /**
     * The frame and decoded-frame setters feed the shared firstRemoteVideoCallBack. Setting only
     * one of them reports only that event.
     */
    public void setFirstRemoteVideoFrameCallBack(UZModuleContext firstRemoteVideoFrameCallBack) {
        this.mFirstRemoteVideoFrameCallBack = firstRemoteVideoFrameCallBack;
    }

    public void setFirstRemoteVideoDecodedCallBack(UZModuleContext firstRemoteVideoDecodedCallBack) {
        this.mFirstRemoteVideoDecodedCallBack = firstRemoteVideoDecodedCallBack;
    }

    public void setUserMuteVideoCallBack(UZModuleContext userMuteVideoCallBack) {
        this.mUserMuteVideoCallBack = userMuteVideoCallBack;
    }

    public void setUserEnableVideoCallBack(UZModuleContext userEnableVideoCallBack) {
        this.mUserEnableVideoCallBack = userEnableVideoCallBack;
    }

    public void setLocalVideoStatCallBack(UZModuleContext localVideoStatCallBack) {
        this.mLocalVideoStatCallBack = localVideoStatCallBack;
    }

    public void setRemoteVideoStatCallBack(UZModuleContext remoteVideoStatCallBack) {
        this.mRemoteVideoStatCallBack = remoteVideoStatCallBack;
    }

    public void setCameraReadyCallBack(UZModuleContext cameraReadyCallBack) {
        mCameraReadyCallBack = cameraReadyCallBack;
    }

    public void setVideoStoppedCallBack(UZModuleContext videoStoppedCallBack) {
        this.mVideoStoppedCallBack = videoStoppedCallBack;
    }

    public void setStreamMessageCallBack(UZModuleContext streamMessageCallBack) {
        this.mStreamMessageCallBack = streamMessageCallBack;
    }

    public void setStreamMessageErrorCallBack(UZModuleContext streamMessageErrorCallBack) {
        this.mStreamMessageErrorCallBack = streamMessageErrorCallBack;
    }

    /**
     * The audio-mixing context receives only {"status": true} through statusCallBack, with no
     * details about the mixed file.
     */
    public void setAudioMixingFinishedCallBack(UZModuleContext audioMixingFinishedCallBack) {
        this.mAudioMixingFinishedCallBack = audioMixingFinishedCallBack;
    }
}
