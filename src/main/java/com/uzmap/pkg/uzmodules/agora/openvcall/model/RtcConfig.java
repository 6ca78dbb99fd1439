/*
 * Holds the session uid, video profile, channel and key; reset clears only the channel and key.
 */
package com.uzmap.pkg.uzmodules.agora.openvcall.model;

public class RtcConfig {
    public int mUid;
    public int mVideoProfile;
    public String mChannel;
    public String mRecordKey;

    public void reset() {
        mChannel = null;
        mRecordKey = null;
    }

    RtcConfig() {
    }
}
