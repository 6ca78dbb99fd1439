/*
 * Runs module calls and device actions from script lines inside an EntranceActivity that
 * Robolectric builds, and prints every answer. exec sends each line to a built-in action, to a
 * host command from COMMANDS, or else to a module call of the form `Module.method {json}`, found
 * by reflection. Answers come back through print, possibly from other threads, and are kept in
 * answers under its own lock; after settle has let the looper and clock run, exec returns only the
 * answers added during that line. The static block at the end loads the host classes, which fill
 * COMMANDS and STARTS before any constructor runs STARTS.
 */
package com.ixvera.central.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;

import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.a.h.LogHelper;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Does the engine's part for the modules: an EntranceActivity with its page, the modules created
 * by class name, their calls made from script lines and every answer printed; and what the user
 * or the device does (grant, wait, tap, screenshot, console), and the device's audio state (audio).
 * Hosts of the parts add commands.
 */
public class Engine {
    /** The module list, as the engine reads it from the app's configuration. */
    static final String[] MODULES = {
            "com.minetix.zhaofei.volume.VolumeModule",
            "com.dorrobex.audio.zhaofei.AudioRecordPlusModule",
            "com.dorrobex.dvcontacts.UZDVCModule",
            "com.example.agoralive.Uzagoralive",
    };

    /** One answer of a call. err is null on success. */
    public static class Answer {
        /**
         * call is the script word `Module.method`; ret and err are the objects the module handed
         * to its callback.
         */
        public final String call;
        public final JSONObject ret;
        public final JSONObject err;

        Answer(String call, JSONObject ret, JSONObject err) {
            this.call = call;
            this.ret = ret;
            this.err = err;
        }

        @Override
        public String toString() {
            return call + " ret=" + ret + " err=" + err;
        }
    }

    /** A command of a part's host: the words after the command's name. */
    public interface Command {
        void run(Engine engine, String[] args) throws Exception;
    }

    /**
     * Keyed by a line's first word. exec's switch checks the built-in words first, so a host
     * command with one of those names never runs; any other name here takes the word away from
     * module calls.
     */
    static final Map<String, Command> COMMANDS = new HashMap<>();
    /** What a part's host sets up on the device as each engine starts. */
    static final List<Consumer<Engine>> STARTS = new ArrayList<>();

    /**
     * Built with setup(), so the activity is created, started and resumed before any STARTS entry
     * sees it.
     */
    public final EntranceActivity activity;
    public final UZWebView page;
    public final List<Answer> answers = new ArrayList<>();
    private final PrintStream out;
    /**
     * One instance per short class name, created on first use; the insertion order makes finish
     * clean modules in the order they were first called.
     */
    private final Map<String, UZModule> modules = new LinkedHashMap<>();

    public Engine(PrintStream out) {
        this.out = out;
        activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        page = activity.getWebView();
        // Clears whatever the activity logged while being built, before the hosts' STARTS run.
        ShadowLog.clear();
        for (Consumer<Engine> start : STARTS) {
            start.accept(this);
        }
    }

    /** Runs one script line; gives the answers that came while it ran. */
    public List<Answer> exec(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return new ArrayList<>();
        }
        // The answer count at the start of the line, so the returned list holds only this line's
        // answers, including those that arrive during settle.
        int before = answers.size();
        // The limit of 2 keeps everything after the first word intact as rest, for JSON and
        // console text; e.g. `Vol.set {"a": 1}` gives words[0]="Vol.set" and rest=`{"a": 1}`,
        // while args splits rest again on whitespace.
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        // An empty rest gives zero args instead of one empty string.
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (words[0]) {
            case "grant":
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(args);
                break;
            case "wait":
                pass(Long.parseLong(args[0]));
                break;
            case "tap":
                tap(args[0]);
                break;
            case "screenshot":
                screenshot(args[0]);
                break;
            case "audio":
                AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                say("audio speakerphone=" + audio.isSpeakerphoneOn() + " mode=" + audio.getMode()
                        + " music=" + audio.getStreamVolume(AudioManager.STREAM_MUSIC) + "/" + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        + " ring=" + audio.getStreamVolume(AudioManager.STREAM_RING) + "/" + audio.getStreamMaxVolume(AudioManager.STREAM_RING));
                break;
            case "console":
                // rest begins with args[0] because the line is trimmed and split on whitespace, so
                // `console WARNING disk full` gives level WARNING and text "disk full".
                console(args[0], rest.substring(args[0].length()).trim());
                break;
            default:
                Command command = COMMANDS.get(words[0]);
                if (command != null) {
                    command.run(this, args);
                } else {
                    // Any word that is neither built in nor a host command is a module call, with
                    // `{}` as params when nothing follows it.
                    call(words[0], rest.isEmpty() ? "{}" : rest);
                }
        }
        // Runs after every kind of line, so answers posted later by the looper or by background
        // threads still count for this line.
        settle();
        // Copied under the lock because print may add answers from another thread.
        synchronized (answers) {
            return new ArrayList<>(answers.subList(before, answers.size()));
        }
    }

    /**
     * Finds a module by the last segment of its class name, e.g. "VolumeModule" for
     * com.minetix.zhaofei.volume.VolumeModule. It constructs the module with the page and caches
     * it, and throws when no name in MODULES ends that way.
     */
    public UZModule module(String name) throws Exception {
        UZModule module = modules.get(name);
        if (module == null) {
            for (String className : MODULES) {
                if (className.endsWith("." + name)) {
                    module = (UZModule) Class.forName(className).getConstructor(UZWebView.class).newInstance(page);
                    modules.put(name, module);
                }
            }
        }
        if (module == null) {
            throw new IllegalArgumentException("no module " + name);
        }
        return module;
    }

    private void call(String call, String json) throws Exception {
        int dot = call.indexOf('.');
        // The part before the first dot names the module; a word with no dot makes substring
        // throw.
        UZModule module = module(call.substring(0, dot));
        // Method names get the jsmethod_ prefix and take one UZModuleContext, e.g.
        // `VolumeModule.getVolume` calls jsmethod_getVolume.
        Method method = module.getClass().getMethod("jsmethod_" + call.substring(dot + 1), UZModuleContext.class);
        // Each time the module's callback fires it prints one answer, so a module that answers
        // more than once adds several answers to the line.
        method.invoke(module, new UZModuleContext(new JSONObject(json), (context, ret, err) -> print(call, ret, err)));
    }

    /** Prints an answer, as the page would get it. */
    public void print(String call, JSONObject ret, JSONObject err) {
        // The shared lock keeps each add paired with its printed line, in the same order as say's
        // output and exec's copy.
        synchronized (answers) {
            Answer answer = new Answer(call, ret, err);
            answers.add(answer);
            out.println(answer);
        }
    }

    public void say(String line) {
        synchronized (answers) {
            out.println(line);
        }
    }

    /**
     * Lets the main looper and the background run until no answer has come for a while (longer
     * while the line has had none), bounded.
     */
    public void settle() throws InterruptedException {
        // There is a hard limit of 2000 ms on SystemClock, which step advances by 20 ms per round.
        // The quiet window, measured by currentTimeMillis, is 1000 ms while no answer has come and
        // 300 ms after one has; e.g. if one answer arrives early and none follow, the loop ends
        // about 300 ms later.
        long end = SystemClock.uptimeMillis() + 2000;
        long quietSince = System.currentTimeMillis();
        int first = answers.size();
        int seen = first;
        while (System.currentTimeMillis() - quietSince < (seen == first ? 1000 : 300) && SystemClock.uptimeMillis() < end) {
            step(20);
            if (answers.size() != seen) {
                seen = answers.size();
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** Lets ms go by, on the clock and on the main looper. */
    public void pass(long ms) throws InterruptedException {
        // Works in 20 ms steps, so it rounds up: `wait 50` runs 3 steps, or 60 ms.
        for (long gone = 0; gone < ms; gone += 20) {
            step(20);
        }
    }

    private void step(long ms) throws InterruptedException {
        // The first idle runs tasks that are already due, the sleep gives background threads real
        // time, and idleFor moves the main looper's clock forward and runs the tasks that then
        // fall due.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The shown dialog's window, else the activity's. */
    public View topWindow() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed falls back to the activity's window.
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    /** A view of the top window by id (a number or a resource name) or by the tag the module gave it. */
    public View find(String name) {
        // The search order is the string as a tag, then a numeric name as an Integer tag, then as
        // a view id, then as a resource name; e.g. "42" tries tag "42", tag 42, id 42, then a
        // resource called "42". It returns null when nothing matches.
        View root = topWindow();
        View view = root.findViewWithTag(name);
        if (view == null && name.matches("\\d+")) {
            view = root.findViewWithTag(Integer.valueOf(name));
            if (view == null) {
                view = root.findViewById(Integer.parseInt(name));
            }
        }
        if (view == null) {
            view = root.findViewById(UZResourcesIDFinder.getResIdID(name));
        }
        return view;
    }

    private void tap(String name) {
        View view = find(name);
        if (view == null) {
            say("tap: no view " + name);
            return;
        }
        // Touches the view's own centre, dispatching straight to the view rather than through the
        // window, with the up event 50 ms after the down event.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private void screenshot(String file) throws Exception {
        View root = topWindow();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Measuring and laying out at full display size first gives a window that was never laid
        // out a size to draw at.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        say("screenshot " + file + " " + metrics.widthPixels + "x" + metrics.heightPixels);
    }

    private void console(String level, String text) {
        // level must name a ConsoleMessage.MessageLevel, or valueOf throws. The newest log entry
        // is then read back to show the priority and tag LogHelper chose and which level that
        // priority maps back to.
        int priority = LogHelper.toPriority(ConsoleMessage.MessageLevel.valueOf(level));
        LogHelper.log(priority, text);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        ShadowLog.LogItem item = logs.get(logs.size() - 1);
        // The character index is the log priority number, 2 giving V through 7 giving A.
        say("log " + "??VDIWEA".charAt(item.type) + "/" + item.tag + ": " + item.msg
                + " (back to " + LogHelper.toMessageLevel(item.type) + ")");
    }

    /** As the engine does when the page goes: each module's onClean. */
    public void finish() throws Exception {
        // onClean is looked up as a declared method of UZModule and made accessible before it is
        // called; settle afterwards lets answers sent during cleanup print.
        Method onClean = UZModule.class.getDeclaredMethod("onClean");
        onClean.setAccessible(true);
        for (UZModule module : modules.values()) {
            onClean.invoke(module);
        }
        settle();
    }

    static {
        // This block comes after COMMANDS and STARTS in the source, so both already exist when
        // each host's static block, run here by Class.forName, adds to them. A host missing from
        // the classpath fails Engine's own initialization.
        for (String host : Arrays.asList("AudioHost", "ContactsHost", "AgoraHost", "WechatHost", "MeetingHost")) {
            try {
                Class.forName(Engine.class.getPackage().getName() + "." + host);
            } catch (ClassNotFoundException e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }
}
