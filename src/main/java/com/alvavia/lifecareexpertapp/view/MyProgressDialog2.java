/*
 * Inherits the animation and setMessage from MyProgressDialog, so the my_progress_dialog2 layout
 * must also contain loadingImageView and id_tv_loadingmsg.
 */
package com.alvavia.lifecareexpertapp.view;

import android.content.Context;
import android.view.Gravity;

import com.alvavia.lifecareexpertapp.R;

/** 登录时的进度框：与 MyProgressDialog 相同，使用自己的布局。 */
public class MyProgressDialog2 extends MyProgressDialog {

	public MyProgressDialog2(Context context, int theme) {
		super(context, theme);
	}

	public static MyProgressDialog2 createDialog(Context context) {
		MyProgressDialog2 dialog = new MyProgressDialog2(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.my_progress_dialog2);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}
}
