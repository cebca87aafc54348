/*
 * Gson-mapped picture entry with title, product id and display URL, listed in Base.PictureList.
 */
package com.mibera.huoceh.bean;

import com.google.gson.annotations.Expose;

/**
 * 图片列表
 *
 */
public class PictureList {
	@Expose
	public String ProTitle;//图片名称
	@Expose
	public String ProId;
	@Expose
	public String PicurlShow;
	

}
