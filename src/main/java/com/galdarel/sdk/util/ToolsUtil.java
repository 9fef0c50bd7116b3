/*
 * Regex checks for account input: a phone number or email address, and a password.
 */
package com.galdarel.sdk.util;

public class ToolsUtil {
	/**
	 * 6-15 位数字的手机号，或邮箱地址
	 */
	public static boolean checkPhoneAndEmail(String s) {
		return s != null && (s.matches("\\d{6,15}") || s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"));
	}

	/**
	 * 密码 6-20 位，只含字母、数字和常用符号（无空格、中文）
	 */
	public static boolean checkPassword(String s) {
		// The range is printable ASCII without space, so "abc 123" fails and "abc!123" passes.
		return s != null && s.matches("[\\x21-\\x7E]{6,20}");
	}
}
