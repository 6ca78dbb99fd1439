/*
 * Plays WeChat delivering messages to the app's WeChat callback activities, and reports what they
 * do. The wechat command builds an SDK request or response from JSON into a Bundle. Normally it
 * sends that Bundle through MMessageActV2.send from a context posing as WeChat's package and takes
 * the activity intent the send started; with forge it builds the intent directly. It then clears
 * earlier broadcasts, started activities and logs, builds the target activity with the intent, and
 * prints the SDK's log lines, the broadcasts, the started activities, and whether the activity
 * finished.
 */
package com.ixvera.central.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixvera.central.wxapi.WXEntryActivity;
import com.ixvera.central.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Arrays;

/**
 * Plays the WeChat app for the callback activities: `wechat resp|pay|req|forge <json>` sends a
 * response, a payment's response or a request the way WeChat does (forge: without WeChat's
 * token), then prints what the activity broadcast and started and whether it finished;
 * `wechat miniToApp` has the page wait for a mini program's launch of the app.
 */
class WechatHost {
    static {
        // UzWx.miniToApp is static, so without this reset a context from the previous engine's
        // page would receive a mini program launch.
        Engine.STARTS.add(engine -> UzWx.miniToApp = null);
        Engine.COMMANDS.put("wechat", (engine, args) -> {
            // The words after the subcommand are joined back with single spaces, because exec
            // split the JSON on whitespace; with no JSON the object is empty.
            JSONObject json = new JSONObject(args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "{}");
            Bundle bundle = new Bundle();
            Class<? extends Activity> to = WXEntryActivity.class;
            switch (args[0]) {
                case "miniToApp":
                    // Only stores the context, whose answers print under the call name miniToApp;
                    // no activity is started.
                    UzWx.miniToApp = new UZModuleContext(json, (c, ret, err) -> engine.print("miniToApp", ret, err));
                    return;
                case "req":
                    req(json).toBundle(bundle);
                    break;
                case "pay":
                    to = WXPayEntryActivity.class;
                    // Falls through to default with type forced to 5, so a payment always becomes
                    // a PayResp and never a subscribe message.
                    json.put("type", 5);
                default:
                    // Reached by resp, forge and any other word; type 18 builds a
                    // subscribe-message request instead of a response.
                    if (json.optInt("type") == 18) {
                        subscribe(json).toBundle(bundle);
                    } else {
                        resp(json).toBundle(bundle);
                    }
            }
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(app, to).putExtras(bundle);
            if (!args[0].equals("forge")) {
                MMessageActV2.Args message = new MMessageActV2.Args();
                message.targetPkgName = app.getPackageName();
                message.targetClassName = to.getName();
                message.bundle = bundle;
                // Put into the same Bundle the message carries, so the delivered intent includes
                // the token that forge leaves out.
                bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
                ShadowPendingIntent.reset(); // WeChat's PendingIntent, not one merged with the last message's
                // Only getPackageName is overridden, so the SDK sees WeChat's package as the
                // sender while every other call goes to the app.
                MMessageActV2.send(new ContextWrapper(app) {
                    @Override
                    public String getPackageName() {
                        return MMessageActV2.MM_ENTRY_PACKAGE_NAME;
                    }
                }, message);
                // The intent the send started, with whatever the SDK added, is the one the
                // activity is built with.
                intent = shadowOf(app).getNextStartedActivity();
            }
            // Clearing here means the reports below show only what the newly built activity
            // broadcasts and starts.
            shadowOf(app).clearNextStartedActivities();
            shadowOf(app).getBroadcastIntents().clear();
            ShadowLog.clear();
            Activity activity = Robolectric.buildActivity(to, intent).setup().get();
            // Logs were cleared just before the activity was built, so these lines come only from
            // its handling of the intent.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
                if (!item.msg.startsWith("<init>")) {
                    engine.say("sdk: " + item.msg);
                }
            }
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                engine.say("broadcast " + sent.getAction() + " " + sent.getExtras());
            }
            // Drains every queued started intent, printing each one.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                engine.say("started " + started.getComponent().getShortClassName() + " " + started.getExtras());
            }
            engine.say(to.getSimpleName() + (activity.isFinishing() ? " finished" : " stays"));
        });
    }

    /**
     * type chooses the response class: 1 is SendAuth.Resp with code, 5 is PayResp, 19 is
     * WXLaunchMiniProgram.Resp with extMsg, and anything else is SendMessageToWX.Resp. errCode
     * defaults to 0, while errStr and openId stay null when absent.
     */
    static BaseResp resp(JSONObject json) {
        BaseResp resp;
        switch (json.optInt("type")) {
            case 1:
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = json.optString("code");
                resp = auth;
                break;
            case 5:
                resp = new PayResp();
                break;
            case 19:
                WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
                mini.extMsg = json.optString("extMsg");
                resp = mini;
                break;
            default:
                resp = new SendMessageToWX.Resp();
        }
        resp.errCode = json.optInt("errCode");
        resp.errStr = json.optString("errStr", null);
        resp.openId = json.optString("openId", null);
        return resp;
    }

    /** WeChat answers a subscribe message as a message whose messageExt the SDK reads into SubscribeMessage.Resp. */
    static BaseReq subscribe(JSONObject json) {
        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        show.message = new WXMediaMessage();
        // Numbers missing from the JSON become "0" and strings become empty, so every query
        // parameter is always present.
        show.message.messageExt = new Uri.Builder().scheme("weixin").authority("subscribemessage")
                .appendQueryParameter("wx_internal_resptype", "subscribemessage")
                .appendQueryParameter("ret", String.valueOf(json.optInt("errCode")))
                .appendQueryParameter("openid", json.optString("openId"))
                .appendQueryParameter("template_id", json.optString("templateId"))
                .appendQueryParameter("scene", String.valueOf(json.optInt("scene")))
                .appendQueryParameter("action", json.optString("action"))
                .appendQueryParameter("reserved", json.optString("reserved")).toString();
        return show;
    }

    static BaseReq req(JSONObject json) {
        // type 3 gives an empty GetMessageFromWX.Req; anything else shows a message, as text when
        // "text" is given and otherwise as an app extension whose extInfo is empty when absent.
        if (json.optInt("type") == 3) {
            return new GetMessageFromWX.Req();
        }
        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        WXAppExtendObject app = new WXAppExtendObject();
        app.extInfo = json.optString("extInfo");
        show.message = new WXMediaMessage(json.has("text") ? new WXTextObject(json.optString("text")) : app);
        return show;
    }
}
