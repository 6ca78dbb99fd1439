/*
 * Runs WeChat callbacks through Engine's "wechat" lines and records what the host prints in a byte
 * buffer. resp and pay responses must each send exactly one broadcast. Its action is
 * com.ixvera.central plus weixinshare or weixinpay, it is limited to that package, and its extras
 * copy the response fields. Requests open EntranceActivity with the intent's extras, while an
 * intent that did not come from WeChat ("forge") sends nothing and leaves the activity open.
 */
package com.ixvera.central.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.ixvera.central.example.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Engine engine;

    @Before
    public void start() {
        // Autoflush makes each println reach the buffer before run reads it.
        engine = new Engine(new PrintStream(out, true));
    }

    /** Runs a line; gives what the host printed. */
    private String run(String line) throws Exception {
        // Clearing the buffer first means the returned text holds only this line's output.
        out.reset();
        engine.exec(line);
        return out.toString();
    }

    /** The one broadcast the activity sent, with the action it must have. */
    private Bundle broadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Exactly one broadcast is expected, so a response sent twice or not at all fails here.
        assertEquals(1, sent.size());
        assertEquals("com.ixvera.central." + action, sent.get(0).getAction());
        assertEquals("com.ixvera.central", sent.get(0).getPackage());
        return sent.get(0).getExtras();
    }

    @Test
    public void loginResponseBroadcastsItsCode() throws Exception {
        String said = run("wechat resp {\"type\":1,\"errCode\":0,\"errStr\":\"ok\",\"code\":\"c0de\"}");
        Bundle b = broadcast("weixinshare");
        // Defaulting to -9 keeps a missing errCode from passing as the expected 0.
        assertEquals(0, b.getInt("errCode", -9));
        assertEquals(1, b.getInt("type"));
        assertEquals("ok", b.getString("msg"));
        assertEquals("c0de", b.getString("code"));
        assertTrue(said, said.contains("WXEntryActivity finished"));
    }

    @Test
    public void miniProgramAndSubscribeResponsesCarryTheirFields() throws Exception {
        run("wechat resp {\"type\":19,\"extMsg\":\"{x:1}\"}");
        assertEquals("{x:1}", broadcast("weixinshare").getString("extMsg"));
        String said = run("wechat resp {\"type\":18,\"templateId\":\"T\",\"action\":\"confirm\",\"openId\":\"o\",\"reserved\":\"r\",\"scene\":7}");
        Bundle b = broadcast("weixinshare");
        assertEquals("T", b.getString("templateId"));
        assertEquals("confirm", b.getString("action"));
        assertEquals("o", b.getString("openId"));
        assertEquals("r", b.getString("reserved"));
        assertEquals(7, b.getInt("scene"));
        assertTrue(said, said.contains("WXEntryActivity finished"));
    }

    @Test
    public void cancelledResponseIsStillBroadcast() throws Exception {
        String said = run("wechat resp {\"type\":2,\"errCode\":-2,\"errStr\":\"cancel\"}");
        Bundle b = broadcast("weixinshare");
        assertEquals(-2, b.getInt("errCode"));
        assertEquals(2, b.getInt("type"));
        assertTrue(said, said.contains("WXEntryActivity finished"));
    }

    @Test
    public void paymentResponseIsBroadcast() throws Exception {
        // Payment results go out under the weixinpay action, and the pay activity is the one that
        // finishes.
        String said = run("wechat pay {\"errCode\":-1}");
        assertEquals(-1, broadcast("weixinpay").getInt("errCode"));
        assertTrue(said, said.contains("WXPayEntryActivity finished"));
    }

    @Test
    public void getMessageRequestOpensTheAppWithTheIntentsExtras() throws Exception {
        String said = run("wechat req {\"type\":3}");
        assertTrue(said, said.contains("started com.uzmap.pkg.EntranceActivity Bundle[{"));
        // The request's own extras, such as _wxapi_command_type, are handed on to the opened app.
        assertTrue(said, said.contains("_wxapi_command_type=3"));
        assertTrue(said, said.contains("WXEntryActivity finished"));
    }

    @Test
    public void miniProgramLaunchAnswersThePageAndOpensTheApp() throws Exception {
        String said = run("wechat req {\"type\":4,\"extInfo\":\"a=1\"}");
        assertTrue(said, said.contains("started com.uzmap.pkg.EntranceActivity Bundle[{wx_arguments={\"app_params\":\"a=1\"}}]"));
        // After miniToApp, the next mini program launch must bring the page one answer holding the
        // wx_arguments JSON.
        engine.exec("wechat miniToApp");
        List<Engine.Answer> answers = engine.exec("wechat req {\"type\":4,\"extInfo\":\"b=2\"}");
        assertEquals(1, answers.size());
        assertEquals("{\"app_params\":\"b=2\"}", answers.get(0).ret.toString());
    }

    @Test
    public void intentWeChatDidNotSendIsDropped() throws Exception {
        String said = run("wechat forge {\"type\":1,\"code\":\"c0de\"}");
        // The forged intent must produce no broadcast, and the activity must not finish.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertTrue(said, said.contains("WXEntryActivity stays"));
    }
}
