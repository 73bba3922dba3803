/*
 * Looks up resource ids by name in the app's own package. init must run first, or the lookups
 * throw a NullPointerException, and a name that is not found gives 0.
 */
package com.alvavia.lifecareexpertapp.utils;

import android.content.Context;
import android.content.res.Resources;

/** 按名字查资源 id。 */
public class Res {
	private static Resources resources;
	private static String packageName;

	public static void init(Context context) {
		resources = context.getResources();
		packageName = context.getPackageName();
	}

	public static int getWidgetID(String name) {
		return resources.getIdentifier(name, "id", packageName);
	}

	public static int getDimenID(String name) {
		return resources.getIdentifier(name, "dimen", packageName);
	}
}
