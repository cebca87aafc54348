/*
 * Response envelope a JSON reply is mapped onto. Code and msg carry the status, and each list or
 * single object holds one kind of payload. Gson leaves a field null when the reply does not send
 * it, so a given reply fills only the members it carries.
 */
package com.mibera.huoceh.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Base {
	@Expose
	public String Code;
	@Expose
	public String msg;
	@Expose
	public List<PictureList> PictureList;
	@Expose
	public List<PostList> PostList;
	@Expose
	public List<ProductList> productList; 
	/**
	 * A single post reuses the PostList shape.
	 */
	@Expose
	public PostList PostInfo; 
	@Expose
	public List<UserPost> UserPost;//帖子回复列表（楼层）
	@Expose
	public List<ProductList> OrderList; //产品列表
	/**
	 * A single product reuses the ProductList shape, as OrderList does.
	 */
	@Expose
	public ProductList ProductInfo;//产品详情
	@Expose
	public List<MyProduct> MyProduct;
	@Expose
	public List<Reply> MyReply;//我的回帖
	@Expose
	public List<PostList> MyPost;//发帖列表
	@Expose
	public List<MyEven> MyEven;
	
		
}
