/*
 * Per-user attendee record plus a static, process-wide current attendee list that the chat UI
 * reads. setCurAttendees replaces that list from script JSON, and setTestData replaces it with
 * fixed entries. completing pads a list with placeholder "hold" entries. The static list stays
 * null until one of the setters runs.
 */
package com.uzmap.pkg.uzmodules.agora;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfos {

	private static List<UserInfos> sCurUsers = null;

	public int userId;
	public String userName;
	public String realName;
	public String icon1;
	public String icon2;
	public String icon3;
	public boolean isMyself;
	/**
	 * True only for padding entries made by completing; such entries carry userId -1.
	 */
	private boolean mIsHold;

	public UserInfos() {
		super();
	}

	public UserInfos(boolean hold) {
		super();
		mIsHold = hold;
		userId = -1;
	}

	public boolean isHold() {
		return mIsHold;
	}

	public static List<UserInfos> getCurUsers() {
		return sCurUsers;
	}

	public static void setCurUsers(List<UserInfos> users) {
		sCurUsers = users;
	}

	/**
	 * Builds the attendee list from the JSON array; the current user is moved to the end.
	 */
	public static void setCurAttendees(JSONArray userList, int uid) {
		// A null or empty array returns early, so any previously stored list stays current.
		if (userList == null || userList.length() == 0)
			return;
		List<UserInfos> users = new ArrayList<UserInfos>();
		int count = userList.length();
		UserInfos myUserInfo= null;
		// Entries that are not JSON objects give null and are skipped.
		for (int i = 0; i <= count; i++) {
			JSONObject uJsonObj = userList.optJSONObject(i);
			if (uJsonObj == null)
				continue;
			// A missing "userid" reads as 0, so with uid 0 such an entry counts as the current
			// user.
			int _uid = uJsonObj.optInt("userid");
			boolean isMysefl = (_uid == uid);
			UserInfos user = new UserInfos();
			user.userId = _uid;
			user.isMyself = isMysefl;
			user.icon1 = uJsonObj.optString("icon1");
			user.icon2 = uJsonObj.optString("icon2");
			user.icon3 = uJsonObj.optString("icon3");
			user.realName = uJsonObj.optString("realName");
			user.userName = uJsonObj.optString("userName");
			// If several entries match uid, only the last one is kept as self, and the earlier
			// ones are dropped.
			if (isMysefl) {
				myUserInfo = user;
			} else {
				users.add(user);
			}
		}
		// Example: with uid 5 and ids [5, 7, 9], the stored list is [7, 9, 5]; if no id matches,
		// the order is unchanged.
		if (myUserInfo != null)
			users.add(myUserInfo);
		setCurUsers(users);
	}
	
	/**
	 * Appends diff placeholders to the given list in place; a diff of 0 or less adds nothing.
	 */
	public static void completing(List<UserInfos> users, int diff) {
		for (int i = 0; i < diff; i++) {
			UserInfos user = new UserInfos(true);
			users.add(user);
		}
	}
	
	/**
	 * Builds seven fixed users and marks isMyself on any whose id equals uid; the last entry, id
	 * 17, is not moved or treated specially.
	 */
	public static void setTestData(int uid, int type) {
		int count = 3;
		List<UserInfos> users = new ArrayList<UserInfos>(count);
		UserInfos user = new UserInfos();
		user.userId = 7;
		user.userName = "测试用户一";
		user.icon3 = "http://img.example/user_icon/a.png";
		user.isMyself = (user.userId == uid);
		users.add(user);
		
		UserInfos user1 = new UserInfos();
		user1.userId = 43;
		user1.userName = "测试用户二";
		user1.isMyself = (user1.userId == uid);
		user1.icon3 = "http://img.example/image/b.jpg";
		users.add(user1);
		
		UserInfos user2 = new UserInfos();
		user2.userId = 52;
		user2.userName = "测试用户三";
		user2.icon3 = "http://img.example/user_icon/c.jpg";
		user2.isMyself = (user2.userId == uid);
		users.add(user2);

		UserInfos user3 = new UserInfos();
		user3.userId = 4;
		user3.icon3 = "http://img.example/user_icon/c.jpg";
		user3.isMyself = (user3.userId == uid);
		users.add(user3);
		
		UserInfos user4 = new UserInfos();
		user4.userId = 5;
		user4.icon3 = "http://img.example/user_icon/c.jpg";
		user4.isMyself = (user4.userId == uid);
		users.add(user4);
		
		UserInfos user5 = new UserInfos();
		user5.userId = 6;
		user5.icon3 = "http://img.example/user_icon/c.jpg";
		user5.isMyself = (user5.userId == uid);
		users.add(user5);
		
		UserInfos self = new UserInfos();
		self.userId = 17;
		self.isMyself = (self.userId == uid);
		users.add(self);
		setCurUsers(users);
	}

}
