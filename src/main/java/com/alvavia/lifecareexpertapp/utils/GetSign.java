/*
 * Signs request parameters by concatenating each key and value with no separator, appending the
 * token and returning the MD5 hex. Example: {b=2, a=1} with token t hashes "a1b2t".
 */
package com.alvavia.lifecareexpertapp.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 对参数进行排序并生成签名：按键升序拼接“键+值”，末尾加 sessionToken，取 MD5。
 */
public class GetSign {
	public static String sortString(Map<String, String> map, String token) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap copy sorts keys by natural string order, which compares UTF-16 code units,
		// so "B" comes before "a".
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
			// A null value is signed as "", the way HttpUtil sends it.
			sb.append(entry.getKey()).append(entry.getValue() == null ? "" : entry.getValue());
		}
		return MD5Util.md5(sb.append(token).toString());
	}
}
