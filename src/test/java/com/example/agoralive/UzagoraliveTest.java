/*
 * Drives the Uzagoralive module through Engine, which runs text lines such as "Uzagoralive.method
 * {json}", "event ..." or "tap ..." and returns the answers the page would get. Every test except
 * initAndDestroy first runs init with an appId, then checks the answers' status, uid or err code.
 * It also reads the settings map of the live RtcEngine and the views placed on engine.page. Before
 * init, or after destroy, a call gets no answer at all, not a failed one. The listener test
 * registers a listener, feeds it an event, and checks the JSON the page receives.
 */
package com.example.agoralive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.ixvera.central.example.Engine;

import io.agora.rtc.RtcEngine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UzagoraliveTest {
    /**
     * Built anew in setUp before each test, so no engine, view or setting carries over from one
     * test to the next.
     */
    private Engine engine;

    @Before
    public void setUp() throws Exception {
        engine = new Engine(System.out);
    }

    /** The one answer of a line. */
    private JSONObject ret(String line) throws Exception {
        // Only the ret part of the answer is returned; tests that need err read it from exec's
        // list themselves.
        List<Engine.Answer> answers = engine.exec(line);
        // Passing the line as the message makes a failure name the call that answered zero or
        // several times.
        assertEquals(line, 1, answers.size());
        return answers.get(0).ret;
    }

    /**
     * The appId "app" given here shows up as appId=app in the settings maps compared below.
     */
    private JSONObject init() throws Exception {
        return ret("Uzagoralive.init {\"appId\":\"app\"}");
    }

    private Map<String, Object> settings() {
        // After destroy, current() is null, so reading settings then would throw a
        // NullPointerException.
        return RtcEngine.current().settings;
    }

    private void join() throws Exception {
        // Joins with a fixed uid 7, so qualityAndSettings has a live call whose id getCallId can
        // answer with.
        init();
        ret("Uzagoralive.joinChannelByToken {\"channelId\":\"room\",\"uid\":7}");
    }

    @Test
    public void initAndDestroy() throws Exception {
        // Called before init, the method sends back nothing, while init itself without appId
        // answers with status false.
        assertTrue(engine.exec("Uzagoralive.setChannelProfile {}").isEmpty());
        assertFalse(ret("Uzagoralive.init {}").getBoolean("status"));
        assertTrue(init().getBoolean("status"));
        // Adds one view to the page, which destroy must take away again.
        engine.exec("Uzagoralive.initVideoRect {\"uid\":0}");
        assertEquals(1, engine.page.getChildCount());
        assertTrue(engine.exec("Uzagoralive.destroy {}").isEmpty());
        assertEquals(0, engine.page.getChildCount());
        assertNull(RtcEngine.current());
        // With the engine gone, getCallId is silent, just like calls made before init.
        assertTrue(engine.exec("Uzagoralive.getCallId {}").isEmpty());
    }

    @Test
    public void channel() throws Exception {
        init();
        // The profile name is stored as a number: liveBroadcasting becomes channelProfile 1,
        // checked below.
        assertTrue(ret("Uzagoralive.setChannelProfile {\"profile\":\"liveBroadcasting\"}").getBoolean("status"));
        // With no arguments the role still gets set; the map then holds clientRole 2.
        assertTrue(ret("Uzagoralive.setClientRoleOrAndroid {}").getBoolean("status"));
        JSONObject joined = ret("Uzagoralive.joinChannelByToken {\"channelToken\":\"t1\",\"channelId\":\"room\"}");
        assertEquals("room", joined.getString("channel"));
        // No uid was asked for, so the join answer must carry one the engine chose above zero.
        assertTrue(joined.getInt("uid") > 0);
        assertTrue(joined.has("elapsed"));
        assertTrue(ret("Uzagoralive.renewToken {\"channelToken\":\"t2\"}").getBoolean("status"));
        assertEquals("t2", settings().get("token"));
        assertEquals(1, settings().get("channelProfile"));
        assertEquals(2, settings().get("clientRole"));
        // Lets 3000 ms go by so that leaving reports a totalDuration of at least 3.
        engine.pass(3000);
        JSONObject left = ret("Uzagoralive.leaveChannel {}");
        assertTrue(left.getBoolean("status"));
        assertTrue(left.getInt("totalDuration") >= 3);
    }

    @Test
    public void channelErrors() throws Exception {
        init();
        // Leaving without having joined answers status false.
        assertFalse(ret("Uzagoralive.leaveChannel {}").getBoolean("status"));
        // An empty channelId fails in both parts of the answer: status false in ret and a negative
        // code in err.
        Engine.Answer empty = engine.exec("Uzagoralive.joinChannelByToken {\"channelId\":\"\"}").get(0);
        assertFalse(empty.ret.getBoolean("status"));
        assertTrue(empty.err.getInt("code") < 0);
        ret("Uzagoralive.joinChannelByToken {\"channelId\":\"room\"}");
        // While "room" is still joined, a second join gets a negative err code.
        assertTrue(engine.exec("Uzagoralive.joinChannelByToken {\"channelId\":\"other\"}").get(0).err.getInt("code") < 0);
    }

    @Test
    public void audio() throws Exception {
        init();
        // Some of these calls answer with status and others with code, so either status true or
        // code 0 counts as success.
        for (String call : new String[]{"muteLocalAudioStream {}", "muteAllRemoteAudioStreams {\"muted\":false}",
                "muteRemoteAudioStream {\"uid\":43}", "disableAudio {}", "enableAudio {}",
                "setSpeakerphoneVolume {\"volume\":-5}", "setAudioProfile {\"profile\":\"MusicHighQuality\",\"scenario\":\"Education\"}",
                "setLocalVoicePitch {\"pitch\":1.5}", "enableInEarMonitoring {\"enabled\":true}",
                "setInEarMonitoringVolume {\"volume\":80}", "setDefaultAudioRouteToSpeakerphone {\"defaultToSpeaker\":true}",
                "enableAudioVolumeIndication {\"interval\":200,\"smooth\":3}"}) {
            JSONObject answer = ret("Uzagoralive." + call);
            assertTrue(call, answer.optBoolean("status") || answer.optInt("code", -1) == 0);
        }
        // The answers to these two are not checked; only the values they store in the map are.
        engine.exec("Uzagoralive.setLocalVoiceEqualization {\"bandFrequency\":3,\"bandGain\":-6}");
        engine.exec("Uzagoralive.setLocalVoiceReverb {\"reverbKey\":1,\"value\":-10}");
        // The keys come out in alphabetical order, so this text compare also tests the order.
        // Traced values: muteLocalAudioStream with no muted flag gives localAudioMuted=true.
        // Volume -5 is kept as speakerphoneVolume=0. MusicHighQuality with Education gives [4, 2].
        // disableAudio followed by enableAudio leaves audio=true. lastmileTest=true is present
        // although no call here sets it.
        assertEquals("{appId=app, audio=true, audioProfile=[4, 2], audioVolumeIndication=[200, 3],"
                + " defaultRouteToSpeakerphone=true, inEarMonitoring=true, inEarMonitoringVolume=80, lastmileTest=true,"
                + " localAudioMuted=true, remoteAudioMuted=false, remoteAudioMuted:43=true, speakerphoneVolume=0,"
                + " voiceEqualization:3=-6, voicePitch=1.5, voiceReverb:1=-10}", settings().toString());
        // Called with no arguments, it turns the speakerphone on.
        ret("Uzagoralive.setEnableSpeakerphone {}");
        assertTrue(ret("Uzagoralive.isSpeakerphoneEnabled {}").getBoolean("status"));
        ret("Uzagoralive.setEnableSpeakerphone {\"enabled\":false}");
        assertFalse(ret("Uzagoralive.isSpeakerphoneEnabled {}").getBoolean("status"));
    }

    @Test
    public void videoSettings() throws Exception {
        init();
        for (String call : new String[]{"enableVideo {}", "disableVideo {}", "startPreview {}", "stopPreview {}",
                "setVideoProfile {\"profile\":\"480P_8\",\"swapWidthAndHeight\":true}", "switchCamera {}",
                "enableLocalVideo {\"enabled\":false}", "muteLocalVideoStream {}", "muteAllRemoteVideoStreams {}",
                "muteRemoteVideoStream {\"uid\":43,\"muted\":false}", "setRemoteVideoStream {\"uid\":43,\"type\":\"high\"}"}) {
            // Each video call must answer status true; the order matters for the map below, as
            // later calls undo earlier ones.
            assertTrue(call, ret("Uzagoralive." + call).getBoolean("status"));
        }
        // Only contrastLevel and redness are given; the map below records 0/0.5/0.5/0.8 for this
        // call.
        engine.exec("Uzagoralive.setBeautyEffectOptions {\"enable\":true,\"contrastLevel\":\"low\",\"redness\":0.8}");
        // enableVideo then disableVideo leaves video=false, and startPreview then stopPreview
        // leaves preview=false. After one switchCamera the map reads frontCamera=false. Profile
        // 480P_8 with swap is stored as [47, true], and stream type "high" as 0.
        assertEquals("{appId=app, beautyEffect=[true, 0/0.5/0.5/0.8], frontCamera=false, lastmileTest=true,"
                + " localVideoEnabled=false, localVideoMuted=true, preview=false, remoteVideoMuted=true,"
                + " remoteVideoMuted:43=false, remoteVideoStreamType:43=0, video=false, videoProfile=[47, true]}",
                settings().toString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void videoViews() throws Exception {
        init();
        engine.exec("Uzagoralive.initVideoRect {\"uid\":0}");
        engine.exec("Uzagoralive.initVideoRect {\"uid\":43,\"rect\":{\"x\":20,\"y\":40,\"w\":120,\"h\":160}}");
        engine.exec("Uzagoralive.initVideoRect {\"uid\":44,\"rect\":{\"x\":0,\"y\":0,\"w\":50,\"h\":50}}");
        View local = engine.page.findViewWithTag(0);
        View remote = engine.page.findViewWithTag(43);
        // The local view was given no rect, so its width must equal the screen width in dp, which
        // is widthPixels divided by density and rounded.
        int width = Math.round(Resources.getSystem().getDisplayMetrics().widthPixels / Resources.getSystem().getDisplayMetrics().density);
        assertEquals(width, local.getLayoutParams().width);
        assertTrue(ret("Uzagoralive.setupLocalVideo {\"uid\":0,\"renderMode\":\"RENDER_MODE_HIDDEN\"}").getBoolean("status"));
        assertTrue(ret("Uzagoralive.setupRemoteVideo {\"uid\":43,\"renderMode\":\"RENDER_MODE_FIT\"}").getBoolean("status"));
        ret("Uzagoralive.setupRemoteVideo {\"uid\":44}");
        // uid 45 never had a rect set up by initVideoRect, so setupRemoteVideo gives no answer for
        // it.
        assertTrue(engine.exec("Uzagoralive.setupRemoteVideo {\"uid\":45}").isEmpty());
        // Render modes become numbers: RENDER_MODE_HIDDEN becomes 1, RENDER_MODE_FIT 2, and a
        // missing mode, as for uid 44, 3.
        assertEquals("[0, 1] [43, 2] [44, 3]", settings().get("localVideo") + " " + settings().get("remoteVideo:43")
                + " " + settings().get("remoteVideo:44"));
        // Only x and w are given; the rest of the rect is left as it was.
        engine.exec("Uzagoralive.resetVideoRect {\"uid\":43,\"rect\":{\"x\":200,\"w\":100}}");
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) remote.getLayoutParams();
        // the rect is in dp; the top and height left out keep their size
        assertEquals("400 40 200 160", params.leftMargin + " " + params.topMargin + " " + params.width + " " + params.height);
        engine.exec("Uzagoralive.bringToFront {\"uid\":43}");
        // Among the three video views, bringing 43 to the front moves it to the last index, 2.
        assertEquals(remote, engine.page.getChildAt(2));
        engine.exec("Uzagoralive.addVideoClickListener {}");
        // With the click listener on, tapping view 43 answers with that view's uid.
        assertEquals(43, ret("tap 43").getInt("uid"));
        engine.exec("Uzagoralive.closePreview {\"uid\":43}");
        // Closing the preview takes the view off the page.
        assertNull(remote.getParent());
    }

    @Test
    public void recordingAndMixing() throws Exception {
        init();
        assertTrue(ret("Uzagoralive.startAudioRecording {\"filePath\":\"fs://call.aac\"}").getBoolean("status"));
        String file = (String) ((List<?>) settings().get("audioRecording")).get(0);
        assertTrue(new File(file).exists() && file.endsWith("/fs/call.aac"));
        // A path through a directory that does not exist makes recording fail.
        assertFalse(ret("Uzagoralive.startAudioRecording {\"filePath\":\"fs://no/dir/call.aac\"}").getBoolean("status"));
        assertTrue(ret("Uzagoralive.stopAudioRecording {}").getBoolean("status"));
        // Mixing works here because the recording above created call.aac; none.mp3 does not exist,
        // so that call fails.
        assertTrue(ret("Uzagoralive.startAudioMixing {\"filePath\":\"fs://call.aac\"}").getBoolean("status"));
        assertFalse(ret("Uzagoralive.startAudioMixing {\"filePath\":\"fs://none.mp3\"}").getBoolean("status"));
        assertTrue(ret("Uzagoralive.stopAudioMixing {}").getBoolean("status"));
        assertTrue(ret("Uzagoralive.setLogFile {\"filePath\":\"fs://agora.log\"}").getBoolean("status"));
        // With no filePath, setLogFile answers status false.
        assertFalse(ret("Uzagoralive.setLogFile {}").getBoolean("status"));
        assertTrue(ret("Uzagoralive.startRecordingService {\"recordingKey\":\"k\"}").getBoolean("status"));
        assertEquals("k", settings().get("recordingService"));
        assertTrue(ret("Uzagoralive.stopRecordingService {\"recordingKey\":\"k\"}").getBoolean("status"));
        assertNull(settings().get("recordingService"));
        assertNull(settings().get("audioMixing"));
    }

    @Test
    public void qualityAndSettings() throws Exception {
        join();
        assertEquals(RtcEngine.current().getCallId(), ret("Uzagoralive.getCallId {}").getString("callId"));
        // Out-of-range ratings are clamped: 15 is stored as 10 and -3 as 1, and a missing
        // description is stored as an empty string.
        ret("Uzagoralive.rate {\"callId\":\"a\",\"rating\":15}");
        ret("Uzagoralive.rate {\"callId\":\"b\",\"rating\":-3,\"description\":\"bad\"}");
        assertTrue(ret("Uzagoralive.complain {\"callId\":\"a\",\"description\":\"echo\"}").getBoolean("status"));
        // options is itself a JSON string, hence the escaped quotes; the non-JSON "no json" is
        // refused.
        assertTrue(ret("Uzagoralive.setParameters {\"options\":\"{\\\"che.aec\\\":true}\"}").getBoolean("status"));
        assertFalse(ret("Uzagoralive.setParameters {\"options\":\"no json\"}").getBoolean("status"));
        // The value set above comes back as the string "true"; an unknown name answers status
        // false.
        assertEquals("true", ret("Uzagoralive.getParameters {\"parameter\":\"che.aec\"}").getString("result"));
        assertFalse(ret("Uzagoralive.getParameters {\"parameter\":\"che.none\"}").getBoolean("status"));
        assertTrue(ret("Uzagoralive.setEncryptionSecret {\"secret\":\"s\"}").getBoolean("status"));
        // Without a mode, aes-128-xts is stored.
        assertTrue(ret("Uzagoralive.setEncryptionMode {}").getBoolean("status"));
        assertTrue(ret("Uzagoralive.enableWebSdkInteroperability {}").getBoolean("status"));
        // With no arguments headset monitoring becomes true, while monitor:false stores false.
        engine.exec("Uzagoralive.monitorHeadsetEvent {}");
        engine.exec("Uzagoralive.monitorBluetoothHeadsetEvent {\"monitor\":false}");
        assertEquals("[10, ] [1, bad] echo s aes-128-xts true true false", settings().get("rating:a") + " "
                + settings().get("rating:b") + " " + settings().get("complaint:a") + " " + settings().get("encryptionSecret")
                + " " + settings().get("encryptionMode") + " " + settings().get("webSdkInteroperability") + " "
                + settings().get("headsetEvents") + " " + settings().get("bluetoothHeadsetEvents"));
        ret("Uzagoralive.leaveChannel {}");
        // Once the channel is left, there is no call id to answer with.
        assertFalse(ret("Uzagoralive.getCallId {}").getBoolean("status"));
    }

    /** Each listener, the event that feeds it and what the page gets. */
    private static final String[][] LISTENERS = {
            {"warning", "onWarning 104", "{errCode:104}"},
            {"error", "onError 17", "{errCode:17}"},
            {"audioQuality", "onAudioQuality 43 2 80 1", "{uid:43,quality:2,delay:80,lost:1}"},
            {"audioVolume", "onAudioVolumeIndication [{\"uid\":43,\"volume\":120}] 150", "{totalVolume:150,speakers:[{uid:43,volume:120}]}"},
            {"userJoined", "onUserJoined 43 0", "{uid:43,elapsed:0}"},
            {"userOffline", "onUserOffline 43 1", "{uid:43,reason:1}"},
            {"userMuteAudio", "onUserMuteAudio 43 true", "{uid:43,muted:true}"},
            {"rtcStats", "onRtcStats {\"totalDuration\":5,\"txBytes\":2,\"rxBytes\":3,\"txKBitRate\":4,\"rxKBitRate\":5,\"cpuTotalUsage\":1.5,\"cpuAppUsage\":0.5,\"users\":2}",
                    "{totalDuration:5,txBytes:2,rxBytes:3,txKBitRate:4,rxKBitRate:5,cpuTotalUsage:1.5,cpuAPPUsage:0.5,users:2}"},
            {"lastmileQuality", "onLastmileQuality 3", "{quality:3}"},
            {"connectionInterrupted", "onConnectionInterrupted", "{status:true}"},
            {"connectionLost", "onConnectionLost", "{status:true}"},
            {"networkQuality", "onNetworkQuality 43 1 2", "{uid:43,txQuality:1,rxQuality:2}"},
            {"firstLocalVideoFrame", "onFirstLocalVideoFrame 640 360 9", "{width:640,height:360,elapsed:9}"},
            {"firstRemoteVideoFrame", "onFirstRemoteVideoFrame 43 640 360 9", "{uid:43,width:640,height:360,elapsed:9}"},
            {"firstRemoteVideoDecoded", "onFirstRemoteVideoDecoded 43 64 36 8", "{uid:43,width:64,height:36,elapsed:8}"},
            {"userMuteVideo", "onUserMuteVideo 43 false", "{uid:43,muted:false}"},
            {"userEnableVideo", "onUserEnableVideo 43 true", "{uid:43,enabled:true}"},
            {"localVideoStat", "onLocalVideoStats {\"sentBitrate\":400,\"sentFrameRate\":15}", "{sentBitrate:400,sentFrameRate:15}"},
            {"remoteVideoStat", "onRemoteVideoStats {\"uid\":43,\"width\":6,\"height\":3,\"receivedBitrate\":5,\"decoderOutputFrameRate\":15,\"delay\":4}",
                    "{uid:43,width:6,height:3,receivedBitrate:5,receivedFrameRate:15,delay:4}"},
            {"cameraReady", "onCameraReady", "{status:true}"},
            {"videoStopped", "onVideoStopped", "{status:true}"},
            {"streamMessage", "onStreamMessage 43 1 hi", "{uid:43,streamId:1,data:hi}"},
            {"streamMessageError", "onStreamMessageError 43 1 12 2 0", "{uid:43,streamId:1,error:12,missed:2,cached:0}"},
            {"audioMixingFinished", "onAudioMixingFinished", "{status:true}"},
            {"rejoinChannel", "onRejoinChannelSuccess r 7 5", "{status:true,channel:r,uid:7,elapsed:5}"},
    };

    @Test
    public void listeners() throws Exception {
        init();
        for (String[] listener : LISTENERS) {
            engine.exec("Uzagoralive." + listener[0] + "Listener {}");
            List<Engine.Answer> answers = engine.exec("event " + listener[1]);
            // The answer must be tagged with the call that registered the listener, which is how
            // the page matches events to callbacks.
            assertEquals(listener[0], "Uzagoralive." + listener[0] + "Listener", answers.get(0).call);
            assertEquals(listener[0], listener[2], answers.get(0).ret.toString().replace("\"", ""));
            // the page gets every event while it listens
            assertEquals(listener[0], 1, engine.exec("event " + listener[1]).size());
            // enable:false turns the listener off, so the same event must then bring no answer.
            engine.exec("Uzagoralive." + listener[0] + "Listener {\"enable\":false}");
            assertTrue(listener[0], engine.exec("event " + listener[1]).isEmpty());
        }
    }
}
