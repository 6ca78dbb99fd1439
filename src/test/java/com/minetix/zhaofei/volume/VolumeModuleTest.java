/*
 * Checks the volume module by sending it command lines through an Engine and reading the results
 * back from the application's AudioManager under Robolectric. Each test gets a fresh Engine from
 * start. The tests cover four behaviours: initVolume picks the stream by its type name, setVolume
 * and getVolume work in percent of that stream's maximum, both calls answer an error before
 * initVolume, and setSpeakerphoneOn flips the speakerphone and the audio mode together.
 */
package com.minetix.zhaofei.volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.ixvera.central.example.Engine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolumeModuleTest {
    private Engine engine;
    /**
     * The tests read back through this service what the module's calls changed.
     */
    private AudioManager audio;

    @Before
    public void start() {
        // Printed output goes to standard out and is not checked here.
        engine = new Engine(System.out);
        audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Runs one command line and takes its first answer. It fails the test if that answer carries
     * an error, else it gives the answer's ret object.
     */
    private JSONObject ret(String line) throws Exception {
        Engine.Answer answer = engine.exec(line).get(0);
        assertNull(answer.err);
        return answer.ret;
    }

    @Test
    public void eachTypeNameChoosesItsStreamAndAnUnknownOneMusic() throws Exception {
        // "LOUD" is not a stream name, so it is expected to fall back to the music stream, as the
        // last entry of streams shows.
        String[] names = {"STREAM_VOICE_CALL", "STREAM_SYSTEM", "STREAM_RING", "STREAM_MUSIC", "STREAM_ALARM", "LOUD"};
        int[] streams = {AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_RING,
                AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_MUSIC};
        for (int i = 0; i < names.length; i++) {
            // The stream starts at 0, so finding it at its maximum afterwards proves that
            // setVolume reached this stream and not another one.
            audio.setStreamVolume(streams[i], 0, 0);
            ret("VolumeModule.initVolume {\"type\":\"" + names[i] + "\"}");
            ret("VolumeModule.setVolume {\"volume\":100}");
            // The type name is the assertion message, so a failure names the type that chose the
            // wrong stream.
            assertEquals(names[i], audio.getStreamMaxVolume(streams[i]), audio.getStreamVolume(streams[i]));
        }
    }

    @Test
    public void volumeIsInPercentOfTheStreamClampedToZeroAndAHundred() throws Exception {
        assertTrue(ret("VolumeModule.initVolume {\"type\":\"STREAM_ALARM\"}").getBoolean("status"));
        ret("VolumeModule.setVolume {\"volume\":50}");
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // The percentage is scaled by integer division. For example, with a maximum of 7, 50
        // percent gives 7*50/100 = 3.
        assertEquals(max * 50 / 100, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // getVolume converts the index back to percent, so 3 on a maximum of 7 reads as 3*100/7 =
        // 42, not 50. This is why the expected value is computed from the actual index.
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_ALARM) * 100 / max,
                ret("VolumeModule.getVolume").getInt("volume"));
        // Out-of-range values are clamped: 250 reads back as 100 and -30 as 0.
        ret("VolumeModule.setVolume {\"volume\":250}");
        assertEquals(100, ret("VolumeModule.getVolume").getInt("volume"));
        ret("VolumeModule.setVolume {\"volume\":-30}");
        assertEquals(0, ret("VolumeModule.getVolume").getInt("volume"));
    }

    @Test
    public void getAndSetBeforeInitVolumeAnswerTheError() throws Exception {
        // Both calls are made with no initVolume on this fresh engine.
        for (String call : new String[]{"VolumeModule.getVolume", "VolumeModule.setVolume {\"volume\":10}"}) {
            Engine.Answer answer = engine.exec(call).get(0);
            // Such an answer carries both a ret with status false and an err object, unlike the
            // answers that ret() accepts.
            assertFalse(answer.ret.getBoolean("status"));
            assertEquals(-1, answer.err.getInt("errorCode"));
            // The message text is compared exactly as the module spells it.
            assertEquals("initVolume no runing", answer.err.getString("errorMsg"));
        }
    }

    @Test
    public void setSpeakerphoneOnTogglesTheSpeakerphoneAndTheMode() throws Exception {
        // This relies on the speakerphone being off at the start, so the first call turns it on.
        assertTrue(ret("VolumeModule.setSpeakerphoneOn").getBoolean("status"));
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        // A second call turns it back off and switches the mode to in-communication.
        ret("VolumeModule.setSpeakerphoneOn");
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    }
}
