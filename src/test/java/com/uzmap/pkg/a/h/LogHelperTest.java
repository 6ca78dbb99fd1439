/*
 * Checks LogHelper, which maps WebView console levels to android.util.Log priorities and back, and
 * writes entries under the tag "app3c". Robolectric's ShadowLog captures those entries so their
 * priority and text can be compared. One test goes end to end through an Engine "console" line;
 * the others call LogHelper's static methods directly.
 */
package com.uzmap.pkg.a.h;

import static org.junit.Assert.assertEquals;

import android.util.Log;
import android.webkit.ConsoleMessage.MessageLevel;

import com.ixvera.central.example.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogHelperTest {

    @Test
    public void aConsoleLineIsLoggedUnderApp3cAtItsLevelsPriority() throws Exception {
        Engine engine = new Engine(System.out);
        // After "console", the first word is the level and the rest of the line becomes the logged
        // message.
        engine.exec("console ERROR page failed");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("app3c");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("page failed", logs.get(0).msg);
    }

    @Test
    public void eachLevelMapsToItsPriorityAndBack() {
        // TIP maps to DEBUG like DEBUG does, so mapping back gives DEBUG and TIP does not survive
        // the round trip. LOG maps to INFO and back.
        MessageLevel[] levels = {MessageLevel.DEBUG, MessageLevel.TIP, MessageLevel.LOG, MessageLevel.WARNING, MessageLevel.ERROR};
        int[] priorities = {Log.DEBUG, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};
        MessageLevel[] back = {MessageLevel.DEBUG, MessageLevel.DEBUG, MessageLevel.LOG, MessageLevel.WARNING, MessageLevel.ERROR};
        for (int i = 0; i < levels.length; i++) {
            assertEquals(priorities[i], LogHelper.toPriority(levels[i]));
            assertEquals(back[i], LogHelper.toMessageLevel(priorities[i]));
        }
        // VERBOSE has no level of its own and maps to LOG.
        assertEquals(MessageLevel.LOG, LogHelper.toMessageLevel(Log.VERBOSE));
    }

    @Test
    public void logWritesAtTheOtherPrioritiesAndAnUnknownOneAsInfo() {
        int[] priorities = {Log.DEBUG, Log.INFO, Log.WARN, Log.ASSERT};
        // ASSERT has no case of its own and is written at INFO.
        int[] written = {Log.DEBUG, Log.INFO, Log.WARN, Log.INFO};
        for (int i = 0; i < priorities.length; i++) {
            // Clearing first means get(0) is this iteration's entry.
            ShadowLog.clear();
            LogHelper.log(priorities[i], "m" + i);
            ShadowLog.LogItem item = ShadowLog.getLogsForTag("app3c").get(0);
            assertEquals(written[i], item.type);
            assertEquals("m" + i, item.msg);
        }
    }
}
