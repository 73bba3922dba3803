/*
 * Writes a bitmap as JPEG at quality 90 into SDPATH, creating the folder on first use. The file is
 * picName plus ".JPEG" and replaces any file of that name. An IOException is printed and
 * swallowed, so callers get no sign of failure.
 */
package com.alvavia.lifecareexpertapp.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 把拍到的照片存到外部存储的 LifeCare 目录。 */
public class FileUtils {
	public static final String SDPATH = Environment.getExternalStorageDirectory() + "/LifeCare/";

	public static void saveBitmap(Bitmap bm, String picName) {
		try {
			File dir = new File(SDPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(new File(dir, picName + ".JPEG"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
