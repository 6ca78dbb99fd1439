/*
 * Hands the headset plug changes the broadcast receivers see to every registered listener.
 */
package com.uzmap.pkg.uzmodules.agora.propeller.headset;

import java.util.concurrent.ConcurrentHashMap;

public class HeadsetPlugManager {
    private static final HeadsetPlugManager sInstance = new HeadsetPlugManager();

    /**
     * Used as a concurrent set, as RtcEngineEventHandler keeps its listeners.
     */
    private final ConcurrentHashMap<IHeadsetPlugListener, Integer> mListeners = new ConcurrentHashMap<>();

    public static HeadsetPlugManager getInstance() {
        return sInstance;
    }

    public void registerHeadsetPlugListener(IHeadsetPlugListener listener) {
        mListeners.put(listener, 0);
    }

    public void unregisterHeadsetPlugListener(IHeadsetPlugListener listener) {
        mListeners.remove(listener);
    }

    public void notifyHeadsetPlugged(boolean plugged, Object... extra) {
        for (IHeadsetPlugListener listener : mListeners.keySet()) {
            listener.notifyHeadsetPlugged(plugged, extra);
        }
    }
}
