package com.ixvera.central.example;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uzmap.pkg.uzmodules.agora.RtcDelegate;
import com.uzmap.pkg.uzmodules.agora.openvcall.ui.GridItemImage;
import com.uzmap.pkg.uzmodules.agora.openvcall.ui.GridItemLayout;
import com.uzmap.pkg.uzmodules.agora.openvcall.ui.Timekeeper;

import io.agora.rtc.RtcEngine;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * The built-in meeting's host. Each engine is a new start of the app, so the meeting's worker of
 * the one before is ended and its delegate dropped.
 * meeting: prints the config's channel and whether the engine is in one, then the shown meeting:
 * the timer and each cell of the grid (name, joined, speaking, video shown; - when empty).
 * toast: prints the last toast. display <qualifiers>: another screen, e.g. display w360dp-h640dp.
 * serve <port> <folder>: serves the folder's files over HTTP on this machine (127.0.0.1), as a
 * server of the attendees' icons would.
 */
class MeetingHost {
    static {
        Engine.STARTS.add(engine -> {
            try {
                Field delegate = RtcDelegate.class.getDeclaredField("sAGApplication");
                delegate.setAccessible(true);
                RtcDelegate old = (RtcDelegate) delegate.get(null);
                if (old != null && old.getRtcWorker() != null) {
                    old.deInitWorkerThread();
                }
                delegate.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        Engine.COMMANDS.put("meeting", (engine, args) -> {
            engine.say("meeting channel=" + RtcDelegate.get().getRtcConfig().mChannel + " joined=" + (RtcEngine.current().getCallId() != null));
            print(engine, engine.topWindow());
        });
        Engine.COMMANDS.put("display", (engine, args) -> RuntimeEnvironment.setQualifiers(args[0]));
        Engine.COMMANDS.put("serve", (engine, args) -> {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
            server.createContext("/", exchange -> {
                File file = new File(args[1], exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? file.length() : -1);
                if (file.isFile()) {
                    Files.copy(file.toPath(), exchange.getResponseBody());
                }
                exchange.close();
            });
            server.start();
            engine.say("serving " + args[1] + " on " + server.getAddress());
        });
        Engine.COMMANDS.put("toast", (engine, args) -> engine.say("toast " + ShadowToast.getTextOfLatestToast()));
    }

    private static void print(Engine engine, View view) {
        if (view instanceof Timekeeper) {
            engine.say("timer " + ((Timekeeper) view).getText());
        } else if (view instanceof GridItemLayout) {
            GridItemLayout cell = (GridItemLayout) view;
            ViewGroup image = (GridItemImage) cell.getChildAt(0);
            if (image.getChildCount() == 0) {
                engine.say("cell -");
                return;
            }
            View video = cell.getVideoItem();
            engine.say("cell " + ((TextView) image.getChildAt(3)).getText()
                    + " joined=" + (image.getChildAt(2).getVisibility() != View.VISIBLE)
                    + " speaking=" + (image.getChildAt(1).getVisibility() == View.VISIBLE || video != null && ((ViewGroup) video).getChildAt(2).getVisibility() == View.VISIBLE)
                    + " video=" + (video != null && video.getVisibility() == View.VISIBLE));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(engine, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
