/*
 * Holds fixed strings shared by the SDK code: a version label and three endpoint addresses for
 * login checks, order payment and statistics reporting.
 */
package com.cyviza.sdk.utils;

public class Constants {

	public final static String VERSION = "5.2";

	public final static String CHANNEL_LOGIN_CHECK = "https://api.union-host.example/unionapi.php?ac=login";

	public final static String URL_UNIFIED_ORDER_PAY = "https://api.union-host.example/unionapi.php?ac=pay_order";

	public final static String TACKINGIO_REPORT_URL = "https://api.union-host.example/app_statistics.php";
}
