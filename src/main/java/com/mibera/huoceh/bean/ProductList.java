/*
 * Gson-mapped product record. Base reuses it for product lists, order lists and single product
 * details, and every value, price included, arrives as a string.
 */
package com.mibera.huoceh.bean;

import com.google.gson.annotations.Expose;

public class ProductList {
	@Expose
	public String OrderTime;
	@Expose
	public String red;
	@Expose
	public String Picurl;
	@Expose
	public String ProGateprice;
	@Expose
	public String ProInfo;
	@Expose
	public String ProReservation;
	@Expose
	public String ProId;
	@Expose
	public String ProTitle;
}
