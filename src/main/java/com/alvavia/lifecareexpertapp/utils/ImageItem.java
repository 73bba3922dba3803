package com.alvavia.lifecareexpertapp.utils;

import android.graphics.Bitmap;

/** 一张图片：相册中的 id 与路径，或拍照得到的位图。 */
public class ImageItem {
	private String imageId;
	private String thumbnailPath;
	private String imagePath;
	private Bitmap bitmap;
	private boolean isSelected = false;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/** The bitmap that was set, else the image at imagePath decoded scaled down. */
	public Bitmap getBitmap() {
		if (bitmap == null && imagePath != null) {
			bitmap = PictureUtil.getSmallBitmap(imagePath);
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
