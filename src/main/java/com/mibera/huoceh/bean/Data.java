/*
 * Static state for the signed-in user and a refresh flag, shared across the app.
 */
package com.mibera.huoceh.bean;

public class Data {
	public static int login = 0;
	public static boolean refresh = true;
	public static String userId;
	public static String headurl;
	public static String userName;
	public static String userTel;
}
