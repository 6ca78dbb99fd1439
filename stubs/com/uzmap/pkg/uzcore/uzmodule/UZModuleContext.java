/*
 * Stand-in for the APICloud engine's call context (not served): a page call's JSON parameters,
 * and its answers, handed to the host that made the call.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext {

    /** Takes the answers of a call; ret is null-free, err null on success. */
    public interface Answer {
        void onAnswer(UZModuleContext context, JSONObject ret, JSONObject err);
    }

    private final JSONObject mParams;
    private final Answer mAnswer;
    private boolean mDeleted;

    public UZModuleContext(JSONObject params, Answer answer) {
        mParams = params;
        mAnswer = answer;
    }

    public void success(JSONObject ret, boolean delete) {
        answer(ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        answer(ret, err == null ? new JSONObject() : err, delete);
    }

    private synchronized void answer(JSONObject ret, JSONObject err, boolean delete) {
        if (mDeleted) {
            return;
        }
        mDeleted = delete;
        mAnswer.onAnswer(this, ret == null ? new JSONObject() : ret, err);
    }

    public boolean isNull(String name) {
        return mParams.isNull(name);
    }

    public String optString(String name) {
        return mParams.optString(name);
    }

    public String optString(String name, String fallback) {
        return mParams.optString(name, fallback);
    }

    public int optInt(String name) {
        return mParams.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return mParams.optInt(name, fallback);
    }

    public long optLong(String name) {
        return mParams.optLong(name);
    }

    public double optDouble(String name, double fallback) {
        return mParams.optDouble(name, fallback);
    }

    public boolean optBoolean(String name) {
        return mParams.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return mParams.optBoolean(name, fallback);
    }

    public JSONObject optJSONObject(String name) {
        return mParams.optJSONObject(name);
    }

    public JSONArray optJSONArray(String name) {
        return mParams.optJSONArray(name);
    }
}
