/*
 * Tells HeadsetPlugManager when a bluetooth headset connects or disconnects; the audio and SCO
 * state changes it is also registered for are left alone.
 */
package com.uzmap.pkg.uzmodules.agora.propeller.headset.bluetooth;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzmodules.agora.propeller.headset.HeadsetPlugManager;

public class BluetoothHeadsetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction()))
            return;
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
        if (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_DISCONNECTED) {
            HeadsetPlugManager.getInstance().notifyHeadsetPlugged(state == BluetoothProfile.STATE_CONNECTED, BluetoothProfile.HEADSET);
        }
    }
}
