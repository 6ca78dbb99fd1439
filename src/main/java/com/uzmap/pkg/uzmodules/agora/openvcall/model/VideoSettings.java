/*
 * Carries a channel name and an encryption mode index and key as public fields.
 */
package com.uzmap.pkg.uzmodules.agora.openvcall.model;

public class VideoSettings {

    public String mChannelName;

    public int mEncryptionModeIndex;
    public String mEncryptionKey;

    public void reset() {
    }

    public VideoSettings() {
        reset();
    }

}
