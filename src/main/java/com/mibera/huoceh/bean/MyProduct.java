/*
 * Gson-mapped repayment record. RepaymentAdapter shows each field as text with labels and currency
 * or month suffixes, so every value arrives as a string.
 */
package com.mibera.huoceh.bean;

import com.google.gson.annotations.Expose;

public class MyProduct {
	@Expose
	public String Expiratetime;
	@Expose
	public String AllPaid;
	@Expose
	public String ProName;
	@Expose
	public String LastMoney;
	@Expose
	public String NeedTime;
	@Expose
	public String ThisMoney;
}
