/*
 * Lists every image in the device's media store as a grid and lets the user tick up to
 * PublicWay.num of them. It works on a copy of Bimp.tempSelectBitmap, so Cancel leaves the shared
 * list untouched. A tap on a cell goes through toggle, which adds or removes an ImageItem and then
 * redraws the grid and the count on the OK button. OK publishes the copy back to Bimp, keeps
 * Bimp.max within its size and returns to SendReportActivity with the same intent the album was
 * opened with.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.utils.Bimp;
import com.alvavia.lifecareexpertapp.utils.ImageItem;
import com.alvavia.lifecareexpertapp.utils.PictureUtil;
import com.alvavia.lifecareexpertapp.utils.PublicWay;
import com.alvavia.lifecareexpertapp.utils.Res;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册：以网格显示设备上的图片，最多选 PublicWay.num 张放进 Bimp.tempSelectBitmap，完成后回到发送报告界面
 */
public class AlbumActivity extends BaseActivity {
	private GridView gridView;
	private Button okButton;
	private Button cancel;
	/**
	 * The launching intent, reused by OK so that whatever extras it carried go back to
	 * SendReportActivity.
	 */
	private Intent intent;
	private Context mContext;
	/**
	 * Image paths in the order loadImages read them; grid position i is always paths.get(i), which
	 * both the adapter and the click listener rely on.
	 */
	private List<String> paths = new ArrayList<String>();
	// 本次编辑中的选择，按“完成”才写回 Bimp.tempSelectBitmap
	private ArrayList<ImageItem> selected;
	private AlbumGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_album);
		Res.init(this);
		PublicWay.activityList.add(this);
		MyApplication myApplication = (MyApplication) getApplication();
		myApplication.getActivities().add(this);
		mContext = this;
		intent = getIntent();

		// A copy, not the shared list, so picks made here are dropped when the screen is cancelled
		// or closed without OK.
		selected = new ArrayList<ImageItem>(Bimp.tempSelectBitmap);

		gridView = (GridView) findViewById(Res.getWidgetID("myGrid"));
		okButton = (Button) findViewById(Res.getWidgetID("ok_button"));
		cancel = (Button) findViewById(Res.getWidgetID("cancel"));

		// Paths must be loaded before the adapter is attached, since getCount reads paths.size().
		loadImages();
		adapter = new AlbumGridAdapter();
		gridView.setAdapter(adapter);
		showCount();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(paths.get(position));
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bimp.tempSelectBitmap = selected;
				// SendReportActivity counts Bimp.max up to the list size, so it must not exceed it
				if (Bimp.max > selected.size()) {
					Bimp.max = selected.size();
				}
				intent.setClass(mContext, SendReportActivity.class);
				// CLEAR_TOP removes the activities stacked above an existing SendReportActivity,
				// so the album is not left behind it in the back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	/** 读取设备上所有图片的路径，最新的在前 */
	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");
		// ContentResolver.query can return null; the grid then just stays empty.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			if (path != null) {
				paths.add(path);
			}
		}
		cursor.close();
	}

	/** 本次选择中路径为 path 的一项（拍照得到的图片没有路径），没有则为 null */
	private ImageItem findPicked(String path) {
		for (ImageItem item : selected) {
			// Items taken with the camera have no path, and path.equals(null) is false, so they
			// never match a grid cell and a tap can't remove them.
			if (path.equals(item.getImagePath())) {
				return item;
			}
		}
		return null;
	}

	/** 勾选或取消一张图片 */
	private void toggle(String path) {
		ImageItem pickedItem = findPicked(path);
		if (pickedItem != null) {
			selected.remove(pickedItem);
		} else if (selected.size() >= PublicWay.num) {
			Toast.makeText(this, getResources().getString(R.string.only_choose_num), Toast.LENGTH_SHORT).show();
			return;
		} else {
			Bitmap bitmap = PictureUtil.getSmallBitmap(path);
			// If the picture can't be decoded, the tap is ignored and neither the selection nor
			// the count changes.
			if (bitmap == null) {
				return;
			}
			ImageItem item = new ImageItem();
			item.setImagePath(path);
			item.setBitmap(bitmap);
			selected.add(item);
		}
		// Redraw so that each cell's checkbox, which getView derives from selected, follows the
		// change.
		adapter.notifyDataSetChanged();
		showCount();
	}

	private void showCount() {
		// For example, 3 picks with a limit of 9 give the finish label followed by "(3/9)".
		okButton.setText(getResources().getString(R.string.finish) + "(" + selected.size() + "/" + PublicWay.num + ")");
	}

	/** 按目标边长缩小解码，用作网格缩略图 */
	private static Bitmap decodeThumbnail(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size into outWidth and outHeight, without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while both halved sides stay at least size. For 4000×3000 and size
		// 160 it goes 1, 2, 4, 8, 16 and stops because 4000/32 = 125; the decode is about 250×187.
		// If the bounds can't be read, the sizes are not positive and sample stays 1.
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private class AlbumGridAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(mContext);

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.plugin_camera_select_imageview, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image_view);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox_button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The thumbnail is decoded again from the file every time a cell is bound; nothing is
			// cached between calls.
			holder.image.setImageBitmap(decodeThumbnail(paths.get(position), 160));
			// The box only shows the state; a tap on the cell toggles it
			holder.checkbox.setChecked(findPicked(paths.get(position)) != null);
			return convertView;
		}

		class ViewHolder {
			ImageView image;
			CheckBox checkbox;
		}
	}
}
