/*
 * Holds the endpoint URLs of the server's JSON API as static strings. Each one is the shared base
 * address with a type parameter appended, so every request goes to the same script and the server
 * chooses the action from that type value.
 */
package com.mibera.huoche.utils;

/**
 * 
 * @ClassName: HttpUrl
 * @Description:拼接HTTP请求
 */
public class HttpUrl {

	/**
	 * The base ends with "&" so that appending "type=..." gives a well-formed query string. The
	 * other fields are built from this constant when the class loads, so changing the host here
	 * changes them all.
	 */
	public static final String basicUrl = "http://truckserver.example/admin.php?m=getJson&a=index&";
	
	// 创建用户
	public static String userAdd = basicUrl + "type=userAdd";

	// 获取手机验证码
	public static String getCode = basicUrl + "type=getCode";

	// 登录
	public static String login = basicUrl + "type=Login";

	// 获取个人中心信息
	public static String userInfo = basicUrl + "type=userInfo";

	// 修改个人信息
	public static String userEdit = basicUrl + "type=userEdit";

	// 获取预约/产品列表
	public static String productList = basicUrl + "type=productList";

	// 获取产品详情
	public static String productinfo = basicUrl + "type=ProductInfo";

	// 预约/抢单
	public static String productyuyue = basicUrl + "type=Order";
	
	// 我的预约/抢单列表
	public static String MyYuYue = basicUrl + "type=OrderList";
	
	//发帖
	public static String Posting = basicUrl + "type=Post";
	
	//社区
	public static String Community = basicUrl + "type=PostList";
	
	//回复
	public static String reply = basicUrl + "type=Reply";
	
	//回复列表
	public static String replyList = basicUrl + "type=ReplyList";
	
	//帖子详情
	public static String selectpost = basicUrl + "type=SelectPost";
	
	//我的发帖
	public static String myPost = basicUrl + "type=MyPost";
	
	//我的回复
	public static String myreply = basicUrl + "type=MyReply";
	
	//待还款订单列表
	public static String repayment = basicUrl + "type=Repayment";
	
	//后台配置内容
	public static String eventList = basicUrl + "type=EventList";
	
	/**
	 * Sends type=View to the server; the field name and the type value differ, so trace server
	 * calls by the type string.
	 */
	public static String feedback = basicUrl + "type=View";
	
	//获取初始的状态
	public static String showState = basicUrl + "type=states";
	
	//修改初始的状态
	public static String setState = basicUrl + "type=update";
	}
