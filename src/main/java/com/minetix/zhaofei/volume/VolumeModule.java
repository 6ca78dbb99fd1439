/*
 * Exposes JavaScript-callable methods that control an Android audio stream's volume and the
 * speakerphone route, answering each call with a JSON status through the module context.
 * initVolume chooses the stream from a "type" string, obtains the AudioManager if needed and
 * caches that stream's maximum volume index. getVolume and setVolume then share that stream and
 * maximum to convert between a 0–100 percentage and the device's index, and reply with an error
 * object while no AudioManager has been obtained. setSpeakerphoneOn flips the speakerphone on its
 * own and also changes the audio mode.
 */
package com.minetix.zhaofei.volume;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class VolumeModule extends UZModule {
    private AudioManager audioManager;
    /**
     * Stream that getVolume and setVolume act on; music stays the default until initVolume picks
     * another.
     */
    private int streamType = AudioManager.STREAM_MUSIC;
    /**
     * Maximum volume index of streamType, written only by initVolume and used as the divisor and
     * multiplier for percentage conversion.
     */
    private int mMaxVolume;
    public VolumeModule(UZWebView webView) {
        super(webView);
    }

    /**
     * 初始化音量类型
     * STREAM_VOICE_CALL    电话声音
     * STREAM_SYSTEM    系统声音
     * STREAM_RING  铃声
     * STREAM_MUSIC 音乐声与游戏声
     * STREAM_ALARM 闹铃声
     * @param moduleContext
     */
    public void jsmethod_initVolume(UZModuleContext moduleContext) {
        // A missing type becomes "STREAM_MUSIC", and any unrecognised string reaches the final
        // else, which also selects music.
        String type = moduleContext.optString("type","STREAM_MUSIC");
        streamType = AudioManager.STREAM_MUSIC;
        if("STREAM_VOICE_CALL".equals(type)){
            streamType = AudioManager.STREAM_VOICE_CALL;
        }else if("STREAM_SYSTEM".equals(type)){
            streamType = AudioManager.STREAM_SYSTEM;
        }else if("STREAM_RING".equals(type)){
            streamType = AudioManager.STREAM_RING;
        }else if("STREAM_MUSIC".equals(type)){
            streamType = AudioManager.STREAM_MUSIC;
        }else if("STREAM_ALARM".equals(type)){
            streamType = AudioManager.STREAM_ALARM;
        }else{
            streamType = AudioManager.STREAM_MUSIC;
        }
        if (audioManager==null){
            audioManager = (AudioManager)context().getSystemService(Context.AUDIO_SERVICE);
        }
        // Re-read on every call, so switching type keeps the cached maximum matched to the new
        // stream.
        mMaxVolume = audioManager.getStreamMaxVolume(streamType);
        JSONObject ret = new JSONObject();
        setJSONObject(ret,"status",true);
        moduleContext.success(ret,true);
    }

    /**
     * 获取当前系统音量
     * @param moduleContext
     */
    public void jsmethod_getVolume(UZModuleContext moduleContext) {
        if (audioManager==null){
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret,"status",false);
            setJSONObject(err,"errorCode",-1);
            setJSONObject(err,"errorMsg","initVolume no runing");
            moduleContext.error(ret,err,true);
            return;
        }
        int currentVolume = audioManager.getStreamVolume(streamType);
        // Scaled to a float percentage; for example, index 7 of maximum 15 gives 700/15 ≈ 46.67.
        float volume = currentVolume*100f / mMaxVolume;
        JSONObject ret = new JSONObject();
        setJSONObject(ret,"status",true);
        setJSONObject(ret,"volume",volume);
        moduleContext.success(ret,true);
    }

    /**
     * 设置当前系统音量
     * @param moduleContext
     */
    public void jsmethod_setVolume(UZModuleContext moduleContext) {
        if (audioManager==null){
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret,"status",false);
            setJSONObject(err,"errorCode",-1);
            setJSONObject(err,"errorMsg","initVolume no runing");
            moduleContext.error(ret,err,true);
            return;
        }
        // A missing volume reads as 0, which after clamping sets the stream to index 0.
        int volume = moduleContext.optInt("volume", 0);
        if (volume >100){
            volume = 100;
        }
        if (volume<=0){
            volume = 0;
        }
        // Integer division truncates, so with maximum 15 a request of 50 gives 750/100 = 7, not
        // 7.5.
        int index = (mMaxVolume * volume) / 100;
        if(index>mMaxVolume){
            index = mMaxVolume;
        }else if(index<0){
            index = 0;
        }
        // FLAG_PLAY_SOUND asks the system to play a sound when the new index is applied.
        audioManager.setStreamVolume(streamType, index, AudioManager.FLAG_PLAY_SOUND);
        JSONObject ret = new JSONObject();
        setJSONObject(ret,"status",true);
        moduleContext.success(ret,true);
    }

    public void jsmethod_setSpeakerphoneOn(UZModuleContext moduleContext) {
        if(audioManager == null){
            audioManager = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        }

        // toggles the current speakerphone state
        boolean turnOn = !audioManager.isSpeakerphoneOn();

        // Turning it on restores normal mode and writes the music stream's current volume back to
        // itself.
        if (turnOn) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), AudioManager.FX_KEY_CLICK);
        }else {
            audioManager.setSpeakerphoneOn(false);

            // From Lollipop on, MODE_IN_COMMUNICATION is used, and MODE_IN_CALL before it. Both
            // branches raise the voice-call stream to its maximum.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), AudioManager.FX_KEY_CLICK);
            }else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), AudioManager.FX_KEY_CLICK);

            }

        }

        JSONObject ret = new JSONObject();
        setJSONObject(ret,"status",true);
        moduleContext.success(ret,true);
    }

    /**
     * A JSONException is printed and swallowed, so the caller goes on and the reply simply lacks
     * that key.
     */
    public void setJSONObject(JSONObject data, String key, Object value){
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
