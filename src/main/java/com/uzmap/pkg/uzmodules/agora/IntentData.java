/*
 * Mutable parameter holder passed from AgoraModule to ChatActivity for one call. builder(type)
 * fixes the call type, which has no setter. All other fields are filled through setters and
 * default to null, 0 or false until set. No value is validated here; AgoraModule does its own
 * checks before building.
 */
package com.uzmap.pkg.uzmodules.agora;

public class IntentData {

    /**
     * Type codes. AgoraModule refuses TYPE_LOCAL and limits TYPE_VIDEO to 7 users, and callers may
     * pass any int.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_VOICE = 2;
    public static final int TYPE_LOCAL = 3;
    
    private int _type;
    private String channelName;
    private String channelKey;
    private String recordKey;
    private int userId;
    /**
     * Defaults to false; AgoraModule never sets it, so it changes only through setImmerseState.
     */
    private boolean inImmerseState;
    private String encryptionKey;
    private String encryptionMode;
    
    private IntentData(int type) {
        _type = type;
    }

    /**
     * Despite its name, returns the finished object directly; callers then fill it through the
     * setters.
     */
    public static IntentData builder(int type) {
        return new IntentData(type);
    }

    public boolean inImmerseState() {
        return inImmerseState;
    }

    public void setImmerseState(boolean inImmerse) {
        this.inImmerseState = inImmerse;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }
    
    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    public String getChannelKey() {
        return channelKey;
    }
    
    public void setRecordKey(String recKey) {
        this.recordKey = recKey;
    }
    
    public String getRecordKey() {
        return recordKey;
    }
    
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }
    
    public int getType() {
        return _type;
    }
    
    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }
    
    public String getEncryptionKey() {
        return encryptionKey;
    }
    
    public void setEncryptionMode(String encryptionMode) {
        this.encryptionMode = encryptionMode;
    }
    
    public String getEncryptionMode() {
        return encryptionMode;
    }
    
}
