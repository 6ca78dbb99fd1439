/*
 * The worker thread of the call: it creates the engine with the event handler's callback object
 * before it is ready, then runs the engine calls queued on its looper in order, keeping the
 * channel and record key in its RtcConfig. exit ends the loop and destroys the engine.
 */
package com.uzmap.pkg.uzmodules.agora.openvcall.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.uzmap.pkg.uzmodules.agora.Logger;
import com.uzmap.pkg.uzmodules.agora.RtcDelegate;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

public class RtcWorker extends Thread {
    private final Context mContext;
    private final RtcConfig mConfig = new RtcConfig();
    private final RtcEngineEventHandler mEngineEventHandler;
    /**
     * Created on this thread in run, so it is null until run has started. The posting methods need
     * waitForReady to have returned first.
     */
    private Handler mHandler;
    /**
     * Null when RtcEngine.create threw. mReady is still set in that case, so a return from
     * waitForReady does not mean an engine exists.
     */
    private RtcEngine mRtcEngine;
    /**
     * Guarded by this object's monitor and set once, after the create attempt.
     */
    private boolean mReady;

    public RtcWorker(Context context) {
        mContext = context;
        mEngineEventHandler = new RtcEngineEventHandler(context, mConfig);
    }

    @Override
    public void run() {
        // Looper.prepare must come before new Handler(), which binds to the looper of the calling
        // thread.
        Looper.prepare();
        mHandler = new Handler();
        try {
            mRtcEngine = RtcEngine.create(mContext, RtcDelegate.appId, mEngineEventHandler.mRtcEventHandler);
            // the speaking marks of the grid come from these reports
            mRtcEngine.enableAudioVolumeIndication(200, 3);
        } catch (Exception e) {
            Logger.error("RtcWorker create engine: " + Logger.getStackTraceString(e));
        }
        // Setting and notifying under the same lock that waitForReady waits on means a waiter
        // cannot miss the wake-up between its check and its wait.
        synchronized (this) {
            mReady = true;
            notifyAll();
        }
        // Blocks here running posted tasks until exit quits the looper. Only then is the engine
        // destroyed, on this same thread.
        Looper.loop();
        RtcEngine.destroy();
    }

    public synchronized void waitForReady() {
        // The loop guards against spurious wake-ups. An interrupt is printed and the wait resumes,
        // so the method returns only once mReady is true.
        while (!mReady) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void exit() {
        // quitSafely lets tasks that are already due run before the loop ends, so a leaveChannel
        // posted just before exit still runs.
        mHandler.getLooper().quitSafely();
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public RtcConfig getRtcConfig() {
        return mConfig;
    }

    public RtcEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    public void configEngine(final int videoProfile, final String encryptionKey, final String encryptionMode) {
        // Each posting method captures its arguments as finals and runs them on the worker thread
        // in post order. Calls made from one thread therefore reach the engine in the order they
        // were made.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mConfig.mVideoProfile = videoProfile;
                mRtcEngine.enableVideo();
                mRtcEngine.setVideoProfile(videoProfile, false);
                // Encryption is set only for a non-empty key. A null or empty key leaves the mode
                // unset as well.
                if (!TextUtils.isEmpty(encryptionKey)) {
                    mRtcEngine.setEncryptionMode(encryptionMode);
                    mRtcEngine.setEncryptionSecret(encryptionKey);
                }
            }
        });
    }

    public void joinChannel(final String channelKey, final String channel, final int uid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.joinChannel(channelKey, channel, "", uid);
                // The channel is recorded on the worker thread, after the join call has been
                // issued.
                mConfig.mChannel = channel;
            }
        });
    }

    public void leaveChannel(String channel) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.leaveChannel();
                mConfig.reset();
            }
        });
    }

    public void preview(final boolean start, final SurfaceView view, final int uid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (start) {
                    // Hidden render mode fills the surface and crops whatever overflows it.
                    mRtcEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                    mRtcEngine.startPreview();
                } else {
                    mRtcEngine.stopPreview();
                }
            }
        });
    }

    public void stepRecordService(final String key, final boolean start) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (start) {
                    // Only a start stores the key. A stop passes the key it was given, not the
                    // stored one.
                    mConfig.mRecordKey = key;
                    mRtcEngine.startRecordingService(key);
                } else {
                    mRtcEngine.stopRecordingService(key);
                }
            }
        });
    }

    public void videoOption(final boolean enable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike enableVideoMode, this switches only the local video.
                mRtcEngine.enableLocalVideo(enable);
            }
        });
    }

    public void enableVideoMode(final boolean enable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (enable) {
                    mRtcEngine.enableVideo();
                } else {
                    mRtcEngine.disableVideo();
                }
            }
        });
    }
}
