/*
 * Script-facing module that sets up the shared RTC worker and opens or controls one chat dialog at
 * a time. jsmethod_init must run first so RtcDelegate has a worker before a dialog uses it.
 * jsmethod_open validates the arguments, stores the attendee list in UserInfos, packs the settings
 * into an IntentData and shows a ChatActivity. The dialog's destroy callback clears mChatDialog,
 * which lets the next open succeed.
 */
package com.uzmap.pkg.uzmodules.agora;

import android.app.Activity;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.agora.openvcall.ui.ChatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgoraModule {
	
	/**
	 * Non-null exactly while a dialog opened here has not reported destruction; used as the
	 * "already open" guard.
	 */
	private ChatActivity mChatDialog; 
    private Activity mActivity;
    
    public AgoraModule(Activity ac) {
    	mActivity = ac;
	}
    
    public void jsmethod_init(UZModuleContext uzm) {
    	String appId = uzm.optString("appId");
    	// Init reports status 1 on success and 0 on failure, and always goes through uzm.success
    	// rather than the error path.
    	boolean suc = RtcDelegate.get().init(mActivity.getApplicationContext(), appId);
    	JSONObject ret = new JSONObject();
        try {
        	ret.put("status", suc ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        uzm.success(ret, true);
    }
    
    public void jsmethod_open(final UZModuleContext uzm) {
    	// Rejections run in this order: a dialog is already open, the type is TYPE_LOCAL, or a
    	// video call has more than 7 users. For example, a video call with 8 users is refused,
    	// while 7 users, or a voice call with 8, proceeds.
    	if (mChatDialog != null) {
    		errorCallback(uzm, "会议已经打开");
    		return;
    	}
    	int type = uzm.optInt("type", IntentData.TYPE_DEFAULT);
    	if (type == IntentData.TYPE_LOCAL) {
    		errorCallback(uzm, "线下会议无法打开");
    		return;
    	}
    	JSONArray userList = uzm.optJSONArray("userList");
    	if (type == IntentData.TYPE_VIDEO && (userList != null && userList.length() > 7)) {
    		errorCallback(uzm, "视频会议最多支持7人");
    		return;
    	}
    	String channel = uzm.optString("channel", null);
    	String channelKey = uzm.optString("channelKey", null);
        String recordKey = uzm.optString("recordKey", null);
        // A missing uid defaults to 0, which is also the id compared against attendees to find the
        // current user.
        int userId = uzm.optInt("uid", 0);
        //加密
        String encryption = uzm.optString("encryption", null);
        String[] definedModes = new String[] {
                "AES-128-XTS",
                "AES-256-XTS"
        };
        // The mode is always the first entry of definedModes, whatever the caller passes.
        String encryptionMode = definedModes[0];
        
    	// Must run before the dialog is built so the chat UI can read the attendee list; a null or
    	// empty userList leaves the previous list in place.
    	UserInfos.setCurAttendees(userList, userId);
    	
    	IntentData intent = IntentData.builder(type);
    	intent.setChannelName(channel);
    	intent.setChannelKey(channelKey);
    	intent.setRecordKey(recordKey);
    	intent.setEncryptionKey(encryption);
    	intent.setEncryptionMode(encryptionMode);
    	intent.setUserId(userId);
    	
    	mChatDialog = new ChatActivity(mActivity, intent);
    	mChatDialog.setOnDestroyListener(new ChatActivity.DestroyListener() {
            @Override
            public void onDestroy() {
                onClose();
            }
        });
    	mChatDialog.show();
    }
    
    /**
     * Both lifecycle forwards do nothing when no dialog is open.
     */
    public void jsmethod_onPause(UZModuleContext uzm) {
    	if (mChatDialog != null) {
    		mChatDialog.onPause();
    	}
    }
    
    public void jsmethod_onResume(UZModuleContext uzm) {
    	if (mChatDialog != null) {
    		mChatDialog.onResume();
    	}
    }
    
    
    private void onClose() {
    	Logger.error("mChatActivity onDestroy..........");
    	if (mChatDialog != null) {
    		mChatDialog = null;
    	}
    }
    
    private void errorCallback(UZModuleContext uzm, String error) {
    	JSONObject ret = new JSONObject();
    	try {
    		ret.put("status", 0);
    		ret.put("msg", error);
		} catch (JSONException e) {
			 e.printStackTrace();
		}
    	// Failure payloads carry status 0 and the message under "msg".
    	uzm.error(null, ret, true);
    }
}
