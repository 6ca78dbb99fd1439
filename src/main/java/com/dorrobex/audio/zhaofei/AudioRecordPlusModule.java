/*
 * Connects script calls to a shared MP3 recorder singleton and to an optional on-screen volume
 * waveform view. Script methods start, pause, resume and stop recording. The recorder reports back
 * through the listener callbacks, and these are forwarded as events to the context saved by
 * addEventListener. Each decibel callback drives the waveform when it is open and is also sent out
 * as a formatted string. maxDecibel, isBle and mAudioManager are set by startRecord and read later
 * by the callbacks, stopRecord and openVoiceLine, so addEventListener should come before
 * startRecord, and openVoiceLine before setDecibels.
 */
package com.dorrobex.audio.zhaofei;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.clam314.lame.LameMp3Manager;
import com.clam314.lame.MediaRecorderListener;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class AudioRecordPlusModule extends UZModule implements MediaRecorderListener {
    /**
     * Stays null until addEventListener runs, and while it is null every recorder event is dropped
     * by the null check in the success helpers.
     */
    private UZModuleContext listenerModuleContext;
    private VoiceLineView lineView;
    private View rootView;

    /**
     * Ceiling for displayed decibels, reset on every startRecord. openVoiceLine also reads it, so
     * a view opened before any recording uses the default of 60.
     */
    private Double maxDecibel = 60.000;
    /**
     * Remembered from the last startRecord so that stopRecord knows whether to end Bluetooth SCO
     * routing.
     */
    private boolean isBle = false;
    /**
     * Created lazily, and only on a startRecord with isBle set. stopRecord reads it only when
     * isBle is true, so it exists by then.
     */
    private AudioManager mAudioManager = null;

    public AudioRecordPlusModule(UZWebView uzWebView) {
        super(uzWebView);
    }

    @Override
    protected void onClean() {
        // Cancels rather than stops an active recording, then removes the waveform and ends SCO so
        // nothing outlives the page.
        super.onClean();
        if (LameMp3Manager.instance.isRecording()) {
            LameMp3Manager.instance.cancelRecorder();
        }
        if (rootView != null) {
            removeViewFromCurWindow(rootView);
            rootView = null;
        }
        if (mAudioManager != null) {
            mAudioManager.stopBluetoothSco();
            mAudioManager = null;
        }

    }

    public void jsmethod_addEventListener(UZModuleContext moduleContext) {
        this.listenerModuleContext = moduleContext;
        // The recorder is a shared instance, so a second call replaces both the listener and the
        // saved context.
        LameMp3Manager.instance.setMediaRecorderListener(this);
    }

    public void jsmethod_startRecord(UZModuleContext moduleContext) {
        if (LameMp3Manager.instance.isRecording()) {
            //录制中
            errorPulbic(moduleContext, "Recording");
        } else {
            // Defaults are two channels at 44100 Hz when the script omits them.
            int channel = moduleContext.optInt("channel", 2);
            int sampleRates = moduleContext.optInt("sampleRates", 44100);
            maxDecibel = moduleContext.optDouble("maxDecibel", 60.000); // 音量初始化默认值
            isBle = moduleContext.optBoolean("isBle", false);
            if(isBle) {
                if (mAudioManager == null) {
                    mAudioManager = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
                }
                // SCO is started only when the device reports it usable outside a call; otherwise
                // recording uses the normal input.
                if (mAudioManager.isBluetoothScoAvailableOffCall()) {
                    mAudioManager.startBluetoothSco();
                }
            }

            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so the name
            // reads year_month_day_hour_minute_second.
            String times = cal.get(Calendar.YEAR) + "_" + (cal.get(Calendar.MONTH) + 1)
                    + "_" + cal.get(Calendar.DAY_OF_MONTH) + "_" + cal.get(Calendar.HOUR_OF_DAY)
                    + "_" + cal.get(Calendar.MINUTE) + "_" + cal.get(Calendar.SECOND);
            String sdPath = makeRealPath("fs://");
            // Config is applied before startRecorder so the new rate and channel count take effect
            // for this file.
            LameMp3Manager.instance.setConfig(sampleRates, channel);
            LameMp3Manager.instance.startRecorder(sdPath + File.separator + times + ".mp3");
            successPublic(moduleContext);
        }
    }

    @Override
    public void onRecorderFinish(int state, String filePath) {
        JSONObject data = new JSONObject();
        try {
            data.put("path", filePath);
            // The duration comes from getDuration, in milliseconds. The state argument is not
            // reported.
            data.put("duration", getDuration(filePath));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        successPublic(listenerModuleContext, "endRecord", "data", data);
    }

    @Override
    public void onRecorderError(int state, String message) {
        JSONObject data = new JSONObject();
        try {
            data.put("code", state);
            data.put("msg", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        successPublic(listenerModuleContext, "onError", "data", data);
    }

    @Override
    public void onRecorderDecibels(int db) {
        // The raw value is scaled down by 100. For example, 4500 gives 45.0 and is kept; 7000
        // gives 70.0, which exceeds the default 60, so it is replaced with 60*2/3 = 40.0, below
        // the cap rather than at it.
        float b = (float) db / 100;
        if (b > maxDecibel.floatValue()) b = maxDecibel.floatValue() * 2 / 3;
        if (lineView != null) {
            // The view gets the truncated integer, while the event gets two decimals, for example
            // "45.00".
            lineView.setVolume((int) b);
        }
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
        String decibel = df.format(b);//返回的是String类型
        successPublic(listenerModuleContext, "Decibels", "decibel", decibel);
    }

    public void jsmethod_pauseRecord(UZModuleContext moduleContext) {
        // Pausing needs an active, unpaused recording. An already paused recording also gets
        // "Unrecorded".
        if (LameMp3Manager.instance.isRecording() && !LameMp3Manager.instance.isPauseing()) {
            LameMp3Manager.instance.pauseRecord();
            successPublic(moduleContext);
        } else {
            //无录制
            errorPulbic(moduleContext, "Unrecorded");
        }
    }

    public void jsmethod_resumeRecord(UZModuleContext moduleContext) {
        // Resuming needs a paused recording. Any other state, including no recording at all,
        // reports "Recording".
        if (LameMp3Manager.instance.isRecording() && LameMp3Manager.instance.isPauseing()) {
            LameMp3Manager.instance.resumeRecord();
            successPublic(moduleContext);
        } else {
            // 录制中
            errorPulbic(moduleContext, "Recording");
        }
    }

    public void jsmethod_stopRecord(UZModuleContext moduleContext) {
        if (!LameMp3Manager.instance.isRecording()) {
            //无录制
            errorPulbic(moduleContext, "Unrecorded");
        } else {
            LameMp3Manager.instance.stopRecorder();
            // mAudioManager is non-null here because isBle being true means startRecord created
            // it.
            if(isBle && mAudioManager.isBluetoothScoAvailableOffCall()) {
                mAudioManager.stopBluetoothSco();
            }
            successPublic(moduleContext);
        }
    }

    public void jsmethod_openVoiceLine(UZModuleContext moduleContext) {

        // Any earlier waveform is removed first, so at most one is attached.
        if (rootView != null) {
            removeViewFromCurWindow(rootView);
            rootView = null;
        }
        Double volume = moduleContext.optDouble("volume", 1.000f); // 音量初始化默认值
        boolean isTransparent = moduleContext.optBoolean("isTransparent", false);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(UZResourcesIDFinder.getResLayoutID("mo_voiceline_view"), null);
        lineView = rootView.findViewById(UZResourcesIDFinder.getResIdID("voiceLineactivity"));
        // An opaque view gets a white background, and its touch listener returns true, consuming
        // touches so they do not reach views beneath it.
        if (!isTransparent) {
            lineView.setBackgroundColor(Color.WHITE);

            lineView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        // The view is seeded with the current ceiling and the requested starting volume, which
        // defaults to 1.0.
        lineView.setInitVolume(maxDecibel.floatValue(), volume.floatValue());

        int mX = 0;
        int mY = 0;
        int mW = ViewGroup.LayoutParams.WRAP_CONTENT;
        int mH = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Without a rect the view sits at 0,0 and wraps its content. Each missing key keeps its
        // own default.
        JSONObject rectObj = moduleContext.optJSONObject("rect");
        if (rectObj != null) {
            mX = rectObj.optInt("x", mX);
            mY = rectObj.optInt("y", mY);
            mW = rectObj.optInt("w", mW);
            mH = rectObj.optInt("h", mH);
        }
        String mFixedOn = moduleContext.optString("fixedOn");
        boolean mFixed = moduleContext.optBoolean("fixed", true);


        // The x and y values become left and top margins inside the parent.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mW, mH);
        lp.leftMargin = mX;
        lp.topMargin = mY;

        // fixedOn and fixed are passed through to decide where the view is attached and whether it
        // scrolls with the page.
        insertViewToCurWindow(rootView, lp, mFixedOn, mFixed);
        successPublic(moduleContext);
    }

    public void jsmethod_closeVoiceLine(UZModuleContext moduleContext) {
        if (rootView == null) {
            errorPulbic(moduleContext, "openVoiceLine is not open!");
        } else {
            removeViewFromCurWindow(rootView);
            // lineView keeps its reference after closing, so later decibel callbacks still call
            // setVolume on the detached view.
            rootView = null;
            successPublic(moduleContext);
        }
    }

    public void jsmethod_setDecibels(UZModuleContext moduleContext) {
        if (rootView == null) {
            errorPulbic(moduleContext, "openVoiceLine is not open!");
        } else {
            Double decibel = moduleContext.optDouble("decibel", 1.000f);
            // Only integer parts are compared. With a ceiling of 60, the value 60.7 passes as 60,
            // while 61 is clamped to exactly 60.
            if (decibel.intValue() > maxDecibel.intValue()) {
                decibel = maxDecibel;
            }
            lineView.setVolume(decibel.intValue());
            successPublic(moduleContext);
        }
    }


    public void successPublic(UZModuleContext moduleContext) {
        successPublic(moduleContext, true);
    }

    /**
     * Every success helper writes status, and each one does nothing when the context is null.
     */
    public void successPublic(UZModuleContext moduleContext, boolean state) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.success(ret, false);
        }
    }

    public void successPublic(UZModuleContext moduleContext, String key, Object value) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            if (!TextUtils.isEmpty(key)) {
                ret.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.success(ret, false);
        }
    }

    public void successPublic(UZModuleContext moduleContext, String evenType) {
        successPublic(moduleContext, evenType, null, null);
    }

    /**
     * evenType is always written. The extra pair is added only for a non-empty key, so the
     * two-argument overload yields just status and evenType.
     */
    public void successPublic(UZModuleContext moduleContext, String evenType, String key, Object value) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("evenType", evenType);
            if (!TextUtils.isEmpty(key)) {
                ret.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.success(ret, false);
        }
    }

    /**
     * The failure flag goes in the result object, and the message goes in a separate error object.
     */
    public void errorPulbic(UZModuleContext moduleContext, String message) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("status", false);
            err.put("msg", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.error(ret, err, false);
        }
    }

    /**
     * The MediaPlayer is used only to read the file's length in milliseconds, and it is released
     * before returning.
     */
    public double getDuration(String path) {
        double t = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }
        t = mediaPlayer.getDuration();
        mediaPlayer.release();
        return t;
    }
}
