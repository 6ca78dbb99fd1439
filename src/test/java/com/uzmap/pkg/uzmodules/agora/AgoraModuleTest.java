/*
 * Drives the built-in meeting through Engine command lines, with init and inner:true done once in
 * start. The tests also use "Uzagoralive.open" with a JSON user list, "meeting" to print a text
 * dump of the grid and timer, "event" to feed an RtcEngine callback, "tap" to press a button by id
 * and "wait" to let time pass. Results are read from three places: the printed dump, the settings
 * map of the current RtcEngine, and Robolectric's shadows for the dialog, toast and broadcast
 * receivers. Printed output goes into a byte buffer that each run clears, so each run returns only
 * what its own lines printed.
 */
package com.uzmap.pkg.uzmodules.agora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixvera.central.example.Engine;
import com.uzmap.pkg.uzmodules.agora.openvcall.ui.ChatActivity;

import io.agora.rtc.RtcEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The built-in meeting, opened through Uzagoralive.init with inner:true as the page does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgoraModuleTest {
    /**
     * The placeholder is the meeting type. The caller, uid 1001, is in the list. User 1002 has
     * only a userName, and the grid still shows that name for its cell.
     */
    private static final String OPEN = "Uzagoralive.open {\"type\":%d,\"channel\":\"room8\",\"uid\":1001,\"userList\":["
            + "{\"userid\":1001,\"realName\":\"王强\"},{\"userid\":1002,\"userName\":\"张伟\"},"
            + "{\"userid\":1003,\"realName\":\"李娜\"}]}";
    /**
     * The engine prints into this buffer, and run reads it.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Engine engine;

    @Before
    public void start() throws Exception {
        // Autoflush makes the output land in the buffer before run reads it, and UTF-8 keeps the
        // Chinese text intact both ways.
        engine = new Engine(new PrintStream(out, true, "UTF-8"));
        // Done before every test, so this init's answer is always engine.answers.get(0).
        engine.exec("Uzagoralive.init {\"inner\":true,\"appId\":\"3f1c9e0a7b2d4c6e\"}");
    }

    /** Runs the lines; gives what the host printed. */
    private String run(String... lines) throws Exception {
        out.reset();
        for (String line : lines) {
            engine.exec(line);
        }
        return out.toString("UTF-8");
    }

    private Object setting(String name) {
        // A key the meeting never set gives null, which
        // pauseTurnsAnEnabledCameraOffAndResumeBackOn relies on.
        return RtcEngine.current().settings.get(name);
    }

    private String open(int type) throws Exception {
        // The open is followed by "meeting", so the returned text ends with the grid dump.
        return run(String.format(OPEN, type), "meeting");
    }

    @Test
    public void initInnerAnswersStatus1() throws Exception {
        // This is the answer from the init in start, not from a call made by this test.
        assertEquals(1, engine.answers.get(0).ret.getInt("status"));
    }

    @Test
    public void openShowsTheGridCallerLastAndWaitingAndJoinsTheChannel() throws Exception {
        // Type 1 is a video meeting.
        String meeting = open(1);
        // The other users fill the grid in list order and the caller comes last; only the caller
        // is joined. Nine cells are printed, three named and six empty ("cell -"). The timer shows
        // the waiting text until a peer joins.
        assertTrue(meeting, meeting.contains("meeting channel=room8 joined=true\n"
                + "cell 张伟 joined=false speaking=false video=false\n"
                + "cell 李娜 joined=false speaking=false video=false\n"
                + "cell 王强 joined=true speaking=false video=false\n"
                + "cell -\ncell -\ncell -\ncell -\ncell -\ncell -\ntimer 等待接听\n"));
        // By what the later taps change, 100001 mutes audio, 100002 switches the speaker, 100003
        // the camera, and 100004 hangs up.
        for (String button : new String[]{"100001", "100002", "100003", "100004"}) {
            assertEquals(View.VISIBLE, engine.find(button).getVisibility());
        }
    }

    @Test
    public void peersJoinSpeakShowVideoMuteAndLeave() throws Exception {
        open(1);
        // the call is answered five seconds after the meeting opened: the timer counts from then
        String meeting = run("wait 5000", "event onUserJoined 1002 300", "wait 1000",
                "event onAudioVolumeIndication [{\"uid\":1002,\"volume\":21},{\"uid\":1003,\"volume\":20}] 21", "meeting");
        // User 1002 is reported at volume 21 and shows speaking. User 1003, reported at 20, never
        // joined and stays not speaking.
        assertTrue(meeting, meeting.contains("cell 张伟 joined=true speaking=true video=false\ncell 李娜 joined=false speaking=false"));
        // The "timer 00:SS" seconds must be under 5. The join came 5000 ms after opening and 1000
        // ms before the dump, so a timer counted from the opening would read at least 6.
        assertTrue(meeting, Integer.parseInt(meeting.replaceAll("(?s).*timer 00:(\\d\\d).*", "$1")) < 5);
        // The first decoded frame turns the cell's video on. Once the user's audio is muted,
        // volume 60 no longer shows speaking.
        meeting = run("event onFirstRemoteVideoDecoded 1002 640 480 100", "event onUserMuteAudio 1002 true",
                "event onAudioVolumeIndication [{\"uid\":1002,\"volume\":60}] 60", "meeting");
        assertTrue(meeting, meeting.contains("cell 张伟 joined=true speaking=false video=true"));
        // a report of one's own volume alone is let go
        meeting = run("event onUserOffline 1002 0", "event onAudioVolumeIndication [{\"uid\":1001,\"volume\":60}] 60", "meeting");
        // Going offline resets all three flags of the cell.
        assertTrue(meeting, meeting.contains("cell 张伟 joined=false speaking=false video=false"));
        // Volume 60 reported only for the caller's own uid does not mark the caller as speaking.
        assertTrue(meeting, meeting.contains("cell 王强 joined=true speaking=false"));
    }

    @Test
    public void buttonsToggleAudioSpeakerAndCameraAndHangUpLetsOpenAgain() throws Exception {
        open(1);
        // Each button is tapped once: audio muted, speaker off, camera on with preview. The
        // caller's cell then shows video.
        String meeting = run("tap 100001", "tap 100002", "tap 100003", "meeting");
        assertEquals(true, setting("localAudioMuted"));
        assertEquals(false, setting("speakerphone"));
        assertEquals(false, setting("localVideoMuted"));
        assertEquals(true, setting("preview"));
        assertTrue(meeting, meeting.contains("cell 王强 joined=true speaking=false video=true"));
        // Tapping the same buttons again reverts each setting. The camera becomes explicitly muted
        // rather than returning to unset.
        meeting = run("tap 100001", "tap 100002", "tap 100003", "meeting");
        assertEquals(false, setting("localAudioMuted"));
        assertEquals(true, setting("speakerphone"));
        assertEquals(true, setting("localVideoMuted"));
        assertTrue(meeting, meeting.contains("cell 王强 joined=true speaking=false video=false"));

        // Hanging up clears the channel and closes the meeting dialog. The open that follows must
        // then succeed and show the dialog again.
        meeting = run("tap 100004", "meeting");
        assertTrue(meeting, meeting.contains("meeting channel=null joined=false\n"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        meeting = open(1);
        assertTrue(meeting, meeting.contains("meeting channel=room8 joined=true\n"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void hostDestroyedDuringACallEndsIt() throws Exception {
        open(1);
        ((ChatActivity) ShadowDialog.getLatestDialog()).onDestroy();
        // The meeting dialog's onDestroy was called directly to stand for the host going away.
        // This ends the call just as a hang-up does.
        assertTrue(run("meeting").contains("meeting channel=null joined=false\n"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Afterwards no receiver is registered for headset plug broadcasts.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).isEmpty());
        assertTrue(open(1).contains("meeting channel=room8 joined=true\n"));
    }

    @Test
    public void voiceMeetingHidesTheCameraButtonAndTurnsVideoOff() throws Exception {
        open(2);
        // Type 2 is a voice meeting. Its camera button is INVISIBLE, which keeps its space, not
        // GONE.
        assertEquals(View.INVISIBLE, engine.find("100003").getVisibility());
        assertEquals(false, setting("video"));
    }

    @Test
    public void pauseTurnsAnEnabledCameraOffAndResumeBackOn() throws Exception {
        open(1);
        run("Uzagoralive.onPause", "Uzagoralive.onResume");
        // With the camera never turned on, pause and resume leave the video mute setting unset.
        assertEquals(null, setting("localVideoMuted"));
        // Once the camera is on, pause mutes local video and stops the preview. The resume that
        // follows restores both.
        run("tap 100003", "Uzagoralive.onPause");
        assertEquals(true, setting("localVideoMuted"));
        assertEquals(false, setting("preview"));
        run("Uzagoralive.onResume");
        assertEquals(false, setting("localVideoMuted"));
        assertEquals(true, setting("preview"));
    }

    @Test
    public void lostConnectionShowsThePoorNetworkToast() throws Exception {
        open(1);
        // Remote video stats arrive before the connection is lost. The expected toast text is the
        // message the test name describes.
        run("event onRemoteVideoStats {\"uid\":1002,\"width\":640}", "event onConnectionLost");
        assertEquals("网络较差", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openErrors() throws Exception {
        open(1);
        // A second open of a meeting that is already open is refused with its own message.
        assertEquals("会议已经打开", engine.exec(String.format(OPEN, 1)).get(0).err.getString("msg"));
        run("tap 100004");
        // After hanging up, type 3 is refused. This happens even though OPEN gives a channel and a
        // valid user list.
        assertEquals("线下会议无法打开", engine.exec(String.format(OPEN, 3)).get(0).err.getString("msg"));
        // Eight users in a type 1 meeting are refused. The three in OPEN are accepted.
        assertEquals("视频会议最多支持7人", engine.exec("Uzagoralive.open {\"type\":1,\"uid\":1,\"userList\":"
                + "[{\"userid\":1},{\"userid\":2},{\"userid\":3},{\"userid\":4},{\"userid\":5},{\"userid\":6},{\"userid\":7},{\"userid\":8}]}")
                .get(0).err.getString("msg"));
    }
}
