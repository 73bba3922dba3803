/*
 * Builds the tag from the default Locale. A locale with no country yields a trailing dash, as
 * "en-", and Chinese with another country, as zh-SG, gives "zh-SG".
 */
package com.alvavia.lifecareexpertapp.utils;

import java.util.Locale;

/** 当前系统语言：简体 "zh-CN"，繁体 "zh-HK"，其他为 语言-国家（如 "en-US"）。 */
public class GetLanguageUtil {
	public static String getLanguageEnv() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String country = locale.getCountry();
		if ("zh".equals(language)) {
			if ("HK".equalsIgnoreCase(country) || "TW".equalsIgnoreCase(country)) {
				return "zh-HK";
			}
			if ("CN".equalsIgnoreCase(country)) {
				return "zh-CN";
			}
		}
		return language + "-" + country;
	}
}
