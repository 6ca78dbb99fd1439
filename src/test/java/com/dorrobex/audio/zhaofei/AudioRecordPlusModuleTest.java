/*
 * Robolectric tests drive the audio recording module through the Engine harness. They use module
 * calls prefixed by M, plus harness commands such as mic and wait. The tests check the recorder's
 * state replies, the Decibels events streamed while recording, the MP3 it writes, the voice line
 * view placed on the page, and the clean-up when the harness finishes. Events are told apart by
 * the evenType field of each answer.
 */
package com.dorrobex.audio.zhaofei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixvera.central.example.Engine;
import com.uzmap.pkg.uzcore.uzmodule.UZWidgetInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioRecordPlusModuleTest {
    private static final String M = "AudioRecordPlusModule.";
    /**
     * JUnit makes a new instance for each test, so every test gets its own harness, ended in
     * finish.
     */
    private final Engine engine = new Engine(System.out);

    @After
    public void finish() throws Exception {
        engine.finish();
    }

    /**
     * Answers without a matching evenType are dropped, so only events of the asked type remain.
     */
    private List<JSONObject> events(List<Engine.Answer> answers, String type) {
        return answers.stream().map(a -> a.ret).filter(r -> type.equals(r.optString("evenType"))).collect(Collectors.toList());
    }

    private List<Double> decibels(List<Engine.Answer> answers) {
        // optString also turns a numeric decibel into text, so either form parses.
        return events(answers, "Decibels").stream().map(r -> Double.valueOf(r.optString("decibel"))).collect(Collectors.toList());
    }

    private void assertAnswer(String call, String error) throws Exception {
        // Only the first answer is checked. A null error means status must be true with no err.
        // Otherwise status must be false and err.msg must equal error.
        Engine.Answer a = engine.exec(M + call).get(0);
        assertEquals(call, error == null, a.ret.getBoolean("status"));
        assertEquals(call, error, a.err == null ? null : a.err.getString("msg"));
    }

    @Test
    public void recordsMp3WithLevelsAndPause() throws Exception {
        engine.exec(M + "addEventListener");
        engine.exec("mic 440");
        assertAnswer("startRecord {\"channel\":1,\"sampleRates\":16000,\"maxDecibel\":80,\"isBle\":true}", null);
        engine.exec("wait 300");
        List<Double> tone = decibels(engine.answers);
        // At least three levels must arrive in 300 ms, and the first must fall strictly between 50
        // and the maxDecibel of 80.
        assertTrue(tone.toString(), tone.size() >= 3 && tone.get(0) > 50 && tone.get(0) < 80);
        engine.exec("mic off");
        List<Double> silence = decibels(engine.exec("wait 300"));
        // After mic off, the last level in the window must be exactly 0.
        assertEquals(0, silence.get(silence.size() - 1), 0);
        assertAnswer("pauseRecord", null);
        // While paused, a full second passes with no Decibels event at all.
        assertEquals(0, decibels(engine.exec("wait 1000")).size());
        assertAnswer("resumeRecord", null);
        assertTrue(decibels(engine.exec("wait 300")).size() >= 2);
        assertAnswer("stopRecord", null);
        // For example, 9 events give 900. The paused second adds nothing, since it sent no events.
        int recorded = decibels(engine.answers).size() * 100; // a level each 100 ms recorded
        JSONObject end = events(engine.answers, "endRecord").get(0).getJSONObject("data");
        File mp3 = new File(end.getString("path"));
        // The file must sit directly in the widget's fs directory; both sides are compared in
        // canonical form.
        assertEquals(new File(new UZWidgetInfo(engine.activity).fsPath), mp3.getParentFile().getCanonicalFile());
        assertTrue(mp3.getName().endsWith(".mp3"));
        try (FileInputStream in = new FileInputStream(mp3)) {
            assertTrue(in.read() == 0xff && (in.read() & 0xe0) == 0xe0); // an MPEG audio frame
        }
        double duration = end.getDouble("duration");
        // The duration may exceed the estimate by under 400 ms: an estimate of 900 allows 900 to
        // 1299.
        assertTrue(duration + " for " + recorded, duration >= recorded && duration < recorded + 400);
    }

    @Test
    public void answersCallsOutOfTurn() throws Exception {
        // The replies follow the state. With nothing recording, stop and pause answer Unrecorded
        // and resume answers Recording. A second start is refused, and a second pause answers
        // Unrecorded.
        assertAnswer("stopRecord", "Unrecorded");
        assertAnswer("pauseRecord", "Unrecorded");
        assertAnswer("resumeRecord", "Recording");
        assertAnswer("startRecord", null);
        assertAnswer("startRecord", "Recording");
        assertAnswer("resumeRecord", "Recording");
        assertAnswer("pauseRecord", null);
        assertAnswer("pauseRecord", "Unrecorded");
        assertAnswer("stopRecord", null);
    }

    @Test
    public void recorderThatCannotStartSendsOnError() throws Exception {
        engine.exec(M + "addEventListener");
        // A sample rate of 1 cannot start, so the failure arrives as an onError event with code 1,
        // and no recording is left for stop.
        List<Engine.Answer> answers = engine.exec(M + "startRecord {\"sampleRates\":1}");
        JSONObject error = events(answers, "onError").get(0).getJSONObject("data");
        assertEquals(1, error.getInt("code"));
        assertTrue(error.getString("msg"), error.getString("msg").contains("sample rate"));
        assertAnswer("stopRecord", "Unrecorded");
    }

    /** The first row, from the top, that the view draws on. */
    private static int top(View view) {
        // Lays the view out at the 300 by 160 that openVoiceLine gives it, draws it into a bitmap,
        // and scans the rows top-down. A smaller return value means the waves reach higher.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 160);
        Bitmap bitmap = Bitmap.createBitmap(300, 160, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 300; x++) {
                if (bitmap.getPixel(x, y) != Color.WHITE) return y;
            }
        }
        return 160;
    }

    @Test
    public void voiceLineShowsAndMovesWithTheLevel() throws Exception {
        // Before openVoiceLine, both calls answer with the not-open message.
        assertAnswer("setDecibels {\"decibel\":30}", "openVoiceLine is not open!");
        assertAnswer("closeVoiceLine", "openVoiceLine is not open!");
        assertAnswer("openVoiceLine {\"rect\":{\"x\":10,\"y\":100,\"w\":300,\"h\":160},\"volume\":10}", null);
        View view = engine.page.getChildAt(0);
        assertTrue(view instanceof VoiceLineView);
        assertEquals(R.id.voiceLineactivity, view.getId());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals("10 100 300 160", lp.leftMargin + " " + lp.topMargin + " " + lp.width + " " + lp.height);
        assertEquals(Color.WHITE, ((ColorDrawable) view.getBackground()).getColor());
        int quiet = top(view);
        assertAnswer("setDecibels {\"decibel\":60}", null);
        int loud = top(view);
        // Raising the level from 10 to 60 must lift the top of the waves by more than 20 rows.
        assertTrue(quiet + " " + loud, loud < quiet - 20);
        assertAnswer("setDecibels {\"decibel\":500}", null);
        assertTrue(top(view) > 0); // capped at maxDecibel: the waves stay inside the view
        assertAnswer("closeVoiceLine", null);
        // Closing removes the view, which leaves the page empty.
        assertEquals(0, engine.page.getChildCount());
    }

    @Test
    public void onCleanCancelsRecordingAndRemovesTheView() throws Exception {
        engine.exec(M + "addEventListener");
        engine.exec(M + "openVoiceLine");
        engine.exec(M + "startRecord {\"channel\":1,\"sampleRates\":8000}");
        // Finishing the harness while recording must remove the view within 500 ms, send no
        // endRecord, and return the recorder to Unrecorded.
        engine.finish();
        engine.exec("wait 500");
        assertEquals(0, engine.page.getChildCount());
        assertEquals(0, events(engine.answers, "endRecord").size());
        assertAnswer("stopRecord", "Unrecorded");
    }

    @Test
    public void resourcesHaveTheIdsOfR() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Each field of every nested class except styleable must equal the id that getIdentifier
        // finds for the field name, with the class's simple name as the type, in the app package.
        for (Class<?> type : R.class.getClasses()) {
            if (type == R.styleable.class) continue;
            for (Field f : type.getFields()) {
                assertEquals(f.getName(), f.getInt(null),
                        context.getResources().getIdentifier(f.getName(), type.getSimpleName(), context.getPackageName()));
            }
        }
    }
}
