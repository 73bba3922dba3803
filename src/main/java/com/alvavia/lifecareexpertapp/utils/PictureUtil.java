/*
 * Decodes an image file scaled down toward 480 by 800 pixels. A first decode with
 * inJustDecodeBounds reads only the size, calculateInSampleSize picks a factor from it, and a
 * second decode loads the reduced bitmap.
 */
package com.alvavia.lifecareexpertapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** 按目标尺寸缩小解码图片。 */
public class PictureUtil {
	private static final int REQ_WIDTH = 480;
	private static final int REQ_HEIGHT = 800;

	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, REQ_WIDTH, REQ_HEIGHT);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// Each ratio is rounded and the smaller is used, so one side may stay above the
			// target. Example: 1920 high by 1080 wide gives 2.4 to 2 and 2.25 to 2, so sample size
			// 2.
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = Math.min(heightRatio, widthRatio);
		}
		return inSampleSize;
	}
}
