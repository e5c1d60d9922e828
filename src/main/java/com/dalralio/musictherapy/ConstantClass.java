/*
 * Static, non-final holders for a shared token and two tag strings.
 */
package com.dalralio.musictherapy;

public class ConstantClass {
	public static String token;
	public static String ACCOUNT_TAG="accountMsg";
	public static String PUSH_TAG="pushMsg";
}
