/*
 * Told by HeadsetPlugManager when a headset is plugged or unplugged; extra holds the bluetooth
 * profile when the headset is a bluetooth one.
 */
package com.uzmap.pkg.uzmodules.agora.propeller.headset;

public interface IHeadsetPlugListener {
    void notifyHeadsetPlugged(boolean plugged, Object... extra);
}
