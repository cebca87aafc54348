/*
 * Plain bean holding a user's id, nickname, head picture and phone number as strings, each with a
 * getter and setter; fields start as null and nothing checks or converts what is set.
 */
package com.mibera.huoceh.bean;

/**
 * The "userInfo" object of the login and profile replies, filled by fastjson.
 */
public class UserInfo {
	private String userId;
	private String nickName;
	private String headPicture;
	private String userTel;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadPicture() {
		return headPicture;
	}

	public void setHeadPicture(String headPicture) {
		this.headPicture = headPicture;
	}

	public String getUserTel() {
		return userTel;
	}

	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}
}
