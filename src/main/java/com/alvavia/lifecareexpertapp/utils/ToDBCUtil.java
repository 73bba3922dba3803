/*
 * The block from U+FF01 to U+FF5E lies exactly 0xFEE0 above ASCII 0x21 to 0x7E, so the subtraction
 * maps, for example, U+FF21 to 'A'.
 */
package com.alvavia.lifecareexpertapp.utils;

/** 全角字符（含中文双引号）转半角，长度不变。 */
public class ToDBCUtil {
	public String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				c[i] = (char) (c[i] - 0xFEE0);
			} else if (c[i] == '\u201C' || c[i] == '\u201D') {
				c[i] = '"';
			}
		}
		return new String(c);
	}
}
