/*
 * Gson-mapped reply record for MyReturnAdapter. It pairs the reply's author, time, text and single
 * picture URL with the content of the post that was replied to.
 */
package com.mibera.huoceh.bean;

import com.google.gson.annotations.Expose;

public class Reply {
	@Expose
	public String headPicture;
	@Expose
	public String ReplyTime;
	@Expose
	public String nickName;
	@Expose
	public String ReplyContent;
	@Expose
	public String PictureUrl;
	@Expose
	public String PostContent;
	@Expose
	public String PostName;
}
