package com.ixvera.central.example;

import android.view.View;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Plays Agora's side for the Agora live module: the far end of the channel and the engine's own
 * reports, delivered to the handler the current engine was created with.
 * event <callback> <arg>...: ints, shorts, booleans and strings as written, byte[] as text, a stats
 * object as JSON of its fields ({"totalDuration":10,"users":2}), an array of them as a JSON array.
 * agora [setting]...: prints the current engine's settings, or those named.
 */
class AgoraHost {
    static {
        Engine.COMMANDS.put("event", (engine, args) -> {
            RtcEngine rtc = RtcEngine.current();
            for (Method method : IRtcEngineEventHandler.class.getMethods()) {
                if (rtc != null && method.getName().equals(args[0])) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        values[i] = value(types[i], args[i + 1]);
                    }
                    method.invoke(rtc.handler, values);
                    return;
                }
            }
            engine.say("event: no engine or no callback " + args[0]);
        });
        Engine.COMMANDS.put("agora", (engine, args) -> {
            Map<String, Object> settings = new TreeMap<>(RtcEngine.current().settings);
            if (args.length > 0) {
                settings.keySet().retainAll(Arrays.asList(args));
            }
            engine.say("agora " + settings);
        });
    }

    private static Object value(Class<?> type, String text) throws Exception {
        if (type == int.class) {
            return Integer.valueOf(text);
        } else if (type == short.class) {
            return Short.valueOf(text);
        } else if (type == boolean.class) {
            return Boolean.valueOf(text);
        } else if (type == String.class) {
            return text;
        } else if (type == byte[].class) {
            return text.getBytes("UTF-8");
        } else if (type.isArray()) {
            JSONArray items = new JSONArray(text);
            Object array = Array.newInstance(type.getComponentType(), items.length());
            for (int i = 0; i < items.length(); i++) {
                Array.set(array, i, value(type.getComponentType(), items.getJSONObject(i).toString()));
            }
            return array;
        }
        Object stats = type.newInstance();
        JSONObject fields = new JSONObject(text);
        for (Field field : type.getFields()) {
            if (fields.has(field.getName())) {
                field.set(stats, field.getType() == int.class ? (Object) fields.getInt(field.getName()) : fields.getDouble(field.getName()));
            }
        }
        return stats;
    }
}
