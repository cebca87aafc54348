/*
 * Gson-mapped event record that MattersAdapter shows as name, expiry and remaining count.
 */
package com.mibera.huoceh.bean;

import com.google.gson.annotations.Expose;

public class MyEven {
	@Expose
	public String Expire;
	@Expose
	public String EventName;
	@Expose
	public String Surplus;//剩余天数
}
