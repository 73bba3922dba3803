/*
 * Checks which characters a string holds. checkChar and checkChar2 need every character to pass a
 * one-char regex test, so they stop at the first miss. The isChinese(String) and isChineseByName
 * checks return true as soon as any single character falls in the CJK blocks they test.
 */
package com.alvavia.lifecareexpertapp.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CharUtil {

	/**
	 * Returns true only if every char is in U+4E00–U+9FBF or is an ASCII letter or digit. An empty
	 * string returns true because the loop never runs. For example, "ab中" gives true, and "a b"
	 * gives false at the space, which trims to an empty string.
	 */
	public static boolean checkChar(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			boolean matched = isChineseByREG(c);
			if (matched == false) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Uses the same every-char rule as checkChar but allows only ASCII letters and digits. "abc1"
	 * is true, "ab_" fails at the underscore, and an empty string is true.
	 */
	public static boolean checkChar2(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			boolean matched = isEngByREG(c);
			if (matched == false) {
				return false;
			}
		}
		return true;
	}

	 /**
	  * This block-based test is broader than the regex one, since it also accepts CJK symbols and
	  * punctuation, general punctuation and half-width or full-width forms.
	  */
	 private static boolean isChinese(char c) {
	        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);

	        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
	                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
	                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
	                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
	                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
	                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
	                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
	            return true;
	        }
	        return false;
	    }

	    public static boolean isChinese(String strName) {
	        char[] ch = strName.toCharArray();
	        for (int i = 0; i < ch.length; i++) {
	            char c = ch[i];
	            if (isChinese(c)) {
	                return true;
	            }
	        }
	        return false;
	    }

	/**
	 * Wraps the char in a one-char string and accepts it if either class matches. Both Patterns
	 * are compiled again on every call.
	 */
	public static boolean isChineseByREG(char c) {
		String s = c + "";
		if (s == null) {
			return false;
		}
		boolean b = true;
		String regEx = "[\\u4E00-\\u9FBF]+";
		String regEx2 = "[A-Za-z0-9]+";
		Pattern p = Pattern.compile(regEx);
		Pattern p2 = Pattern.compile(regEx2);
		Matcher m = p.matcher(s.trim());
		Matcher m2 = p2.matcher(s.trim());
		if (m.find() || m2.find()) {
			b = true;
		} else {
			b = false;
		}
		return b;
	}
	public static boolean isEngByREG(char c) {
		String s = c + "";
		if (s == null) {
			return false;
		}
		boolean b = true;
		String regEx2 = "[A-Za-z0-9]+";
		Pattern p2 = Pattern.compile(regEx2);
		Matcher m2 = p2.matcher(s.trim());
		if (m2.find()) {
			b = true;
		} else {
			b = false;
		}
		return b;
	}

	// 利用正则表达式判断字符串是否含有汉字
	public static boolean isChineseByName(String name) {
		if (name == null) {
			return false;
		}
		// The &&\P{Cn} intersection limits the block to assigned code points, so unassigned slots
		// inside the block never count as a match.
		String regex = "[\\p{InCJK Unified Ideographs}&&\\P{Cn}]";
		Pattern pattern = Pattern.compile(regex);
		return pattern.matcher(name.trim()).find();
	}


}
