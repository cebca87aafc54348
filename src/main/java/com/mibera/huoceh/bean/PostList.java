/*
 * Gson-mapped post used by the community list and the own-post list. Both adapters show at most
 * the first three PictureUrl entries, and they print ReplyCount after a label.
 */
package com.mibera.huoceh.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 帖子列表
 *
 */
public class PostList {
	@Expose
	public String nickName;
	@Expose
	public String headPicture;
	@Expose
	public String PostId;
	@Expose
	public String count;
	@Expose
	public List<String> PictureUrl;
	@Expose
	public String ReplyCount;
	@Expose
	public String PostTime;
	@Expose
	public String PostContent;
}
