/*
 * Stand-in for Agora RTC SDK's engine (io.agora.rtc, not served): keeps what it is told and answers
 * from it; its reports go to the handler it was created with, on the main looper after the call returns.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Only two handler reports are ever made here: onJoinChannelSuccess after joinChannel and
 * onLeaveChannel after leaveChannel. Views set up for video are painted one colour. The SDK's
 * other reports (users joining or going offline, quality, stats, errors, lastmile results, the end
 * of audio mixing) never come.
 */
public class RtcEngine {
    private static final int ERR_INVALID_ARGUMENT = 2, ERR_REFUSED = 5, ERR_JOIN_CHANNEL_REJECTED = 17;
    private static RtcEngine sEngine;

    /** The handler the engine was created with: where the channel's far end and the network report. */
    public final IRtcEngineEventHandler handler;
    /** Each setting as the last call left it. */
    public final Map<String, Object> settings = Collections.synchronizedMap(new TreeMap<String, Object>());
    private final JSONObject mParameters = new JSONObject();
    private String mChannel;
    private String mCallId;
    private long mJoinedAt;
    private int mJoins;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** The engine created last and not destroyed, or null. */
    public static synchronized RtcEngine current() {
        return sEngine;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("no app id");
        }
        sEngine = new RtcEngine(handler);
        sEngine.set("appId", appId);
        return sEngine;
    }

    /**
     * This only forgets the engine, so reports still queued from it are dropped by report. The
     * SDK's destroy also releases the engine and its resources.
     */
    public static synchronized void destroy() {
        sEngine = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * Gives a fixed text built from the code, such as "error 17" for 17, rather than the SDK's
     * description of the error.
     */
    public static String getErrorDescription(int error) {
        return "error " + error;
    }

    /** Runs a report on the main looper, unless the engine is gone by then. */
    private void report(final Runnable report) {
        // Reports run on the main looper here, while the SDK calls its handler on a thread of its
        // own. A handler that touches views works with this stub without switching to the UI
        // thread, but with the SDK it must switch.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current() == RtcEngine.this) {
                    report.run();
                }
            }
        });
    }

    private int set(String name, Object... values) {
        settings.put(name, values.length == 1 ? values[0] : Arrays.asList(values));
        return 0;
    }

    /** Opens a file for writing (appending) or reading: 0, or a negative code when it can't be. */
    private static int open(String path, boolean write) {
        try {
            Closeable file = write ? new FileOutputStream(path, true) : new FileInputStream(path);
            file.close();
            return 0;
        } catch (Exception e) {
            return -ERR_INVALID_ARGUMENT;
        }
    }

    public synchronized int joinChannel(String token, final String channel, String info, int uid) {
        if (TextUtils.isEmpty(channel)) {
            return -ERR_INVALID_ARGUMENT;
        }
        if (mChannel != null) {
            return -ERR_JOIN_CHANNEL_REJECTED;
        }
        mChannel = channel;
        mCallId = UUID.randomUUID().toString();
        mJoinedAt = SystemClock.elapsedRealtime();
        // A uid of 0 is answered with 10000 plus the count of such joins: the first gives 10001,
        // the next 10002. The SDK has its server assign one instead.
        final int joined = uid != 0 ? uid : 10000 + ++mJoins;
        set("token", token);
        report(new Runnable() {
            @Override
            public void run() {
                handler.onJoinChannelSuccess(channel, joined, (int) (SystemClock.elapsedRealtime() - mJoinedAt));
            }
        });
        return 0;
    }

    public synchronized int leaveChannel() {
        if (mChannel == null) {
            return -ERR_REFUSED;
        }
        // Only two fields are filled: the time in the channel in whole seconds (90500 ms gives 90)
        // and a user count of 1. The SDK reports measured traffic, rates and CPU use as well.
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - mJoinedAt) / 1000);
        stats.users = 1;
        mChannel = null;
        mCallId = null;
        report(new Runnable() {
            @Override
            public void run() {
                handler.onLeaveChannel(stats);
            }
        });
        return 0;
    }

    public synchronized String getCallId() {
        return mCallId;
    }

    public int renewToken(String token) {
        return set("token", token);
    }

    public synchronized int setParameters(String parameters) {
        try {
            JSONObject given = new JSONObject(parameters);
            for (Iterator<String> names = given.keys(); names.hasNext(); ) {
                String name = names.next();
                mParameters.put(name, given.get(name));
            }
            return 0;
        } catch (JSONException e) {
            return -ERR_INVALID_ARGUMENT;
        }
    }

    public synchronized String getParameter(String parameter, String args) {
        Object value = mParameters.opt(parameter);
        return value == null ? null : value.toString();
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return set("speakerphone", enabled);
    }

    public boolean isSpeakerphoneEnabled() {
        return Boolean.TRUE.equals(settings.get("speakerphone"));
    }

    public int startAudioRecording(String filePath, int quality) {
        int code = open(filePath, true);
        return code < 0 ? code : set("audioRecording", filePath, quality);
    }

    public int stopAudioRecording() {
        return set("audioRecording", (Object) null);
    }

    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        int code = open(filePath, false);
        return code < 0 ? code : set("audioMixing", filePath, loopback, replace, cycle);
    }

    public int stopAudioMixing() {
        return set("audioMixing", (Object) null);
    }

    public int setLogFile(String filePath) {
        int code = open(filePath, true);
        return code < 0 ? code : set("logFile", filePath);
    }

    public int startRecordingService(String recordingKey) {
        return set("recordingService", recordingKey);
    }

    public int stopRecordingService(String recordingKey) {
        return set("recordingService", (Object) null);
    }

    /** Sets up a user's video in the canvas's view, which then shows a frame of one colour: green for the local user, blue for a remote one. */
    private int setupVideo(String name, final VideoCanvas canvas, final int colour) {
        if (canvas.view != null) {
            report(new Runnable() {
                @Override
                public void run() {
                    canvas.view.setBackgroundColor(colour);
                }
            });
        }
        return set(name, canvas.uid, canvas.renderMode);
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return setupVideo("localVideo", canvas, 0xFF2E7D32);
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return setupVideo("remoteVideo:" + canvas.uid, canvas, 0xFF1565C0);
    }

    public int enableLastmileTest() {
        return set("lastmileTest", true);
    }

    public int setChannelProfile(int profile) {
        return set("channelProfile", profile);
    }

    public int setClientRole(int role) {
        return set("clientRole", role);
    }

    public int muteLocalAudioStream(boolean muted) {
        return set("localAudioMuted", muted);
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return set("remoteAudioMuted", muted);
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return set("remoteAudioMuted:" + uid, muted);
    }

    public int setSpeakerphoneVolume(int volume) {
        return set("speakerphoneVolume", volume);
    }

    public int enableAudio() {
        return set("audio", true);
    }

    public int disableAudio() {
        return set("audio", false);
    }

    public int setAudioProfile(int profile, int scenario) {
        return set("audioProfile", profile, scenario);
    }

    public int setLocalVoicePitch(double pitch) {
        return set("voicePitch", pitch);
    }

    public int setLocalVoiceEqualization(int bandFrequency, int bandGain) {
        return set("voiceEqualization:" + bandFrequency, bandGain);
    }

    public int setLocalVoiceReverb(int reverbKey, int value) {
        return set("voiceReverb:" + reverbKey, value);
    }

    public int enableInEarMonitoring(boolean enabled) {
        return set("inEarMonitoring", enabled);
    }

    public int setInEarMonitoringVolume(int volume) {
        return set("inEarMonitoringVolume", volume);
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        return set("defaultRouteToSpeakerphone", defaultToSpeaker);
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return set("audioVolumeIndication", interval, smooth);
    }

    public int enableVideo() {
        return set("video", true);
    }

    public int disableVideo() {
        return set("video", false);
    }

    public int enableLocalVideo(boolean enabled) {
        return set("localVideoEnabled", enabled);
    }

    public int startPreview() {
        return set("preview", true);
    }

    public int stopPreview() {
        return set("preview", false);
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return set("videoProfile", profile, swapWidthAndHeight);
    }

    public int switchCamera() {
        return set("frontCamera", Boolean.FALSE.equals(settings.get("frontCamera")));
    }

    public int muteLocalVideoStream(boolean muted) {
        return set("localVideoMuted", muted);
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        return set("remoteVideoMuted", muted);
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        return set("remoteVideoMuted:" + uid, muted);
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        return set("remoteVideoStreamType:" + uid, streamType);
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return set("beautyEffect", enabled, options);
    }

    /**
     * Ratings and complaints are only recorded under the call id; unlike the SDK, nothing is sent
     * anywhere.
     */
    public int rate(String callId, int rating, String description) {
        return set("rating:" + callId, rating, description);
    }

    public int complain(String callId, String description) {
        return set("complaint:" + callId, description);
    }

    public int setEncryptionSecret(String secret) {
        return set("encryptionSecret", secret);
    }

    public int setEncryptionMode(String encryptionMode) {
        return set("encryptionMode", encryptionMode);
    }

    public int enableWebSdkInteroperability(boolean enabled) {
        return set("webSdkInteroperability", enabled);
    }

    public int monitorHeadsetEvent(boolean monitor) {
        return set("headsetEvents", monitor);
    }

    public int monitorBluetoothHeadsetEvent(boolean monitor) {
        return set("bluetoothHeadsetEvents", monitor);
    }
}
