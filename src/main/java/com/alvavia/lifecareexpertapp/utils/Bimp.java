/*
 * Shares picked images between screens through static fields, a list of ImageItem and the count
 * max.
 */
package com.alvavia.lifecareexpertapp.utils;

import java.util.ArrayList;

/** 发送报告时已选的图片，以及已载入的张数。 */
public class Bimp {
	public static int max = 0;
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
