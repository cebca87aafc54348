/*
 * Gson-mapped reply row that CardDetailsAdapter shows as avatar, name, time and
 * expression-processed text.
 */
package com.mibera.huoceh.bean;

import com.google.gson.annotations.Expose;

/**
 * 帖子回复列表
 *
 */
public class UserPost {
	@Expose
	public String nickName;
	@Expose
	public String headPicture;
	@Expose
	public String ReplyContent;
	@Expose
	public String ReplyTime;
	
}
