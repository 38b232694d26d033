/*
 * Checks whether a string is at least six characters long and made only of ASCII digits.
 */
package com.baidu.game.publish.base.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证数字验证码的类
 */
public class NumericCodeValidator {
	
	/**
	 * 是否是6位以上纯数字验证码
	 */
	public static boolean isNumericCode(String codeStr) {
		if (codeStr == null) {
			return false;
		}
		if (codeStr.length() < 6) {
			return false;
		}
		// matches() tests the whole string, so "123456" passes and "12345a" fails.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(codeStr);
		if (isNum.matches()) {
			return true;
		}
		return false;
	}
	
	
}
