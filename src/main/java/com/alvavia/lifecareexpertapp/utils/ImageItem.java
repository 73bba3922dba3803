/*
 * Pairs an image's path with its bitmap and performs no checks: either field may be null, and the
 * bitmap is held by reference.
 */
package com.alvavia.lifecareexpertapp.utils;

import android.graphics.Bitmap;

/** 一张图片：相册中的路径（拍照得到的没有）与缩小后的位图。 */
public class ImageItem {
	private String imagePath;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
