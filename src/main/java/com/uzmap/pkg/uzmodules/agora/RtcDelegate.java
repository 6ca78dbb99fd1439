/*
 * Process-wide singleton that owns the RtcWorker thread and forwards calls from the UI to it. init
 * loads resources, records the app id, then starts the worker and waits for it before returning.
 * Every forwarding method goes through getRtcWorker(), so each needs a successful init first and
 * no later deInitWorkerThread, or the worker reference is null.
 */
package com.uzmap.pkg.uzmodules.agora;

import android.content.Context;
import android.view.SurfaceView;

import com.uzmap.pkg.uzmodules.agora.openvcall.ResourcesId;
import com.uzmap.pkg.uzmodules.agora.openvcall.model.RtcConfig;
import com.uzmap.pkg.uzmodules.agora.openvcall.model.RtcEventListener;
import com.uzmap.pkg.uzmodules.agora.openvcall.model.RtcWorker;
import com.uzmap.pkg.uzmodules.agora.openvcall.model.VideoSettings;

import io.agora.rtc.RtcEngine;

public class RtcDelegate {
    /**
     * Holds the default text until init overwrites it with the caller's appk.
     */
    public static String appId = "YOUR_AGORA_APP_ID";
	private static RtcDelegate sAGApplication = null;
	/**
	 * Shared video settings for the whole process; not reset by init or deInitWorkerThread.
	 */
	public static final VideoSettings mVideoSettings = new VideoSettings();
	private RtcWorker mWorkerThread;
    private boolean mInited = false;
    
    /**
     * Calls after the first successful one return true without changing appId or the worker. If
     * ResourcesId.init fails, it returns false and leaves mInited false, so a later call tries
     * again.
     */
    public synchronized boolean init(Context ctx, String appk) {
    	boolean result = true;
    	if (mInited)
    		return result;
    	result = ResourcesId.init(ctx);
        if (!result) {
        	result = false;
        	return result;
        }
        mInited = true;
    	appId = appk;
        if (mWorkerThread == null) {
            mWorkerThread = new RtcWorker(ctx.getApplicationContext());
            mWorkerThread.start();
            // Blocks the calling thread until the worker signals readiness, so callers can use the
            // engine as soon as init returns.
            mWorkerThread.waitForReady();
        }
        return result;
    }
    
    public synchronized RtcWorker getRtcWorker() {
        return mWorkerThread;
    }

    /**
     * Needs a live worker. It asks the thread to exit, waits for it to end, then drops the
     * reference. mInited stays true, so a later init returns true without starting a new worker.
     */
    public synchronized void deInitWorkerThread() {
        mWorkerThread.exit();
        try {
            mWorkerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mWorkerThread = null;
    }
	
	public final RtcEngine getRtcEngine() {
        return getRtcWorker().getRtcEngine();
    }

    public final void preview(boolean start, SurfaceView view, int uid) {
        getRtcWorker().preview(start, view, uid);
    }

    public final void joinChannel(String channelKey, String channel, int uid) {
        getRtcWorker().joinChannel(channelKey, channel, uid);
    }
    
    public final void leaveChannel(String channel) {
        getRtcWorker().leaveChannel(channel);
    }

    public final void stepRecordService(String appId, boolean start) {
    	getRtcWorker().stepRecordService(appId, start);
    }

    public final RtcConfig getRtcConfig() {
        return getRtcWorker().getRtcConfig();
    }

    public void configEngine(int videoProfile, String encryptionKey, String encryptionMode) {
        getRtcWorker().configEngine(videoProfile, encryptionKey, encryptionMode);
    }

    public void addEventHandler(RtcEventListener handler) {
        getRtcWorker().eventHandler().addEventHandler(handler);
    }

    public void removeEventHandler(RtcEventListener handler) {
        getRtcWorker().eventHandler().removeEventHandler(handler);
    }

    public void disableLocalVideo() {
		getRtcWorker().videoOption(false);
    }

	public void enableLocalVideo() {
		getRtcWorker().videoOption(true);
	}
	
	public final void enableVideoMode(boolean enable) {
        getRtcWorker().enableVideoMode(enable);
    }
	
	/**
	 * Creates the instance lazily on first call; it is not synchronized, unlike the instance
	 * methods.
	 */
	public static RtcDelegate get() {
    	if (sAGApplication == null) {
    		sAGApplication = new RtcDelegate();
    	}
    	return sAGApplication;
    }
}
