/*
 * Adapts the Agora engine's callback object to the module's own RtcEventListener interface. Each
 * callback in mRtcEventHandler logs its arguments, and for the events listeners care about it then
 * loops over every registered listener. Joins, offline users and the first decoded remote frame
 * use dedicated listener methods. Everything else goes through onExtraCallback with an EVENT_TYPE
 * constant and a payload whose shape depends on that type. Apart from the listener set, the only
 * state it writes is the uid in the shared RtcConfig when a join succeeds.
 */
package com.uzmap.pkg.uzmodules.agora.openvcall.model;

import android.content.Context;

import com.uzmap.pkg.uzmodules.agora.Logger;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public class RtcEngineEventHandler {

    final Context mContext;

    private final RtcConfig mConfig;

    /**
     * Used as a concurrent set: the 0 value is never read, and adding the same listener twice
     * keeps a single entry. Listeners can be added or removed while a callback is iterating
     * without a ConcurrentModificationException, and the delivery order between listeners is not
     * defined.
     */
    private final ConcurrentHashMap<RtcEventListener, Integer> mEventHandlerList = new ConcurrentHashMap<>();

    public RtcEngineEventHandler(Context ctx, RtcConfig config) {
        mContext = ctx;
        mConfig = config;
    }

    public void addEventHandler(RtcEventListener handler) {
        mEventHandlerList.put(handler, 0);
    }

    public void removeEventHandler(RtcEventListener handler) {
        mEventHandlerList.remove(handler);
    }

    /**
     * Callbacks that only log, such as onFirstLocalVideoFrame or onLeaveChannel, reach no
     * listener.
     */
    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            Logger.debug("IRtcHandler onFirstRemoteVideoDecoded: " + uid + ", " + width + ", " + height + ", " + elapsed);
            for (RtcEventListener handler : mEventHandlerList.keySet()) {
                handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            Logger.debug("IRtcHandler onFirstLocalVideoFrame: "  + ", " + width + ", " + height + ", " + elapsed);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Logger.debug("IRtcHandler onUserJoined: " + ", " + uid + ", " + elapsed);
            for (RtcEventListener handler : mEventHandlerList.keySet()) {
                handler.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            Logger.debug("IRtcHandler onUserOffline: " + uid + ", " + reason);
            for (RtcEventListener handler : mEventHandlerList.keySet()) {
                handler.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            Logger.debug("IRtcHandler onUserMuteVideo: " + uid + ", " + muted);
            for (RtcEventListener handler : mEventHandlerList.keySet()) {
                // The payload is (uid, muted).
                handler.onExtraCallback(RtcEventListener.EVENT_TYPE_ON_USER_VIDEO_MUTED, uid, muted);
            }
        }

        @Override
        public void onUserEnableVideo(int uid, boolean enabled) {
            // Logged only; listeners learn of remote video changes through the video mute event.
            Logger.debug("IRtcHandler onUserEnableVideo: " + uid + ", " + enabled);
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            Logger.debug("IRtcHandler onUserMuteAudio: " + uid + ", " + muted);
            for (RtcEventListener handler : mEventHandlerList.keySet()) {
                // The payload is (uid, muted), the same shape as the video mute event.
                handler.onExtraCallback(RtcEventListener.EVENT_TYPE_ON_USER_AUDIO_MUTED, uid, muted);
            }
        }

        @Override
        public void onApiCallExecuted(int error, String api, String result) {

        }

        @Override
        public void onRtcStats(RtcStats stats) {
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            for (RtcEventListener handler : mEventHandlerList.keySet()) {
                // The payload is the single RemoteVideoStats object, and this callback does not
                // log it.
                handler.onExtraCallback(RtcEventListener.EVENT_TYPE_ON_USER_VIDEO_STATS, stats);
            }
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakerInfos, int totalVolume) {
            // A null array is dropped here, so listeners of EVENT_TYPE_ON_SPEAKER_STATS always get
            // a non-null array followed by the total volume.
            if (speakerInfos == null) {
                return;
            }
            for (RtcEventListener handler : mEventHandlerList.keySet()) {
                handler.onExtraCallback(RtcEventListener.EVENT_TYPE_ON_SPEAKER_STATS, speakerInfos, totalVolume);
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            Logger.debug("IRtcHandler onLeaveChannel... ");
        }

        @Override
        public void onLastmileQuality(int quality) {
            Logger.debug("IRtcHandler onLastmileQuality: " + quality);
        }

        @Override
        public void onError(int error) {
            Logger.error("IRtcHandler onError: " + error);
            for (RtcEventListener handler : mEventHandlerList.keySet()) {
                // The payload is the error code followed by the engine's text description of it.
                handler.onExtraCallback(RtcEventListener.EVENT_TYPE_ON_AGORA_MEDIA_ERROR, error, RtcEngine.getErrorDescription(error));
            }
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            Logger.debug("IRtcHandler onStreamMessage " + uid + ", " + streamId + ", " + Arrays.toString(data));
            for (RtcEventListener handler : mEventHandlerList.keySet()) {
                // The payload is (uid, data); the stream id is dropped.
                handler.onExtraCallback(RtcEventListener.EVENT_TYPE_ON_DATA_CHANNEL_MSG, uid, data);
            }
        }

        @Override
        public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
            Logger.warn("IRtcHandler onStreamMessageError: " + uid + ", " + streamId + ", " + error + ", " + missed + ", " + cached);
            for (RtcEventListener handler : mEventHandlerList.keySet()) {
                // Reuses the media error type with a built message instead of the engine's
                // description. The uid is masked to an unsigned value, so a uid of -1 prints as
                // 4294967295.
                handler.onExtraCallback(RtcEventListener.EVENT_TYPE_ON_AGORA_MEDIA_ERROR, error, "on stream msg error "
                        + "" + (uid & 0xFFFFFFFFL) + " " + missed + " " + cached);
            }
        }

        @Override
        public void onConnectionLost() {
            Logger.warn("IRtcHandler onConnectionLost...");
            for (RtcEventListener handler : mEventHandlerList.keySet()) {
                // Lost and interrupted connections send the same code, so listeners cannot tell
                // them apart.
                handler.onExtraCallback(RtcEventListener.EVENT_TYPE_ON_APP_ERROR, RtcConstant.AppError.NO_NETWORK_CONNECTION);
            }
        }

        @Override
        public void onConnectionInterrupted() {
            Logger.debug("IRtcHandler onConnectionInterrupted");
            for (RtcEventListener handler : mEventHandlerList.keySet()) {
                handler.onExtraCallback(RtcEventListener.EVENT_TYPE_ON_APP_ERROR, RtcConstant.AppError.NO_NETWORK_CONNECTION);
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Logger.debug("IRtcHandler onJoinChannelSuccess: " + channel + ", " + uid + ", " + elapsed);
            // The uid is written to the shared config before the listeners run, so they can read
            // it from there.
            mConfig.mUid = uid;
            for (RtcEventListener handler : mEventHandlerList.keySet()) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            Logger.debug("IRtcHandler onRejoinChannelSuccess: " + channel + ", " + uid + ", " + elapsed);
        }

        @Override
        public void onWarning(int warn) {
            Logger.debug("IRtcHandler onWarning: " + warn);
        }

        @Override
        public void onCameraReady() {
            Logger.debug("IRtcHandler onCameraReady..");
        }

        @Override
        public void onVideoStopped() {
            Logger.debug("IRtcHandler onVideoStopped..");
        }
    };

}
