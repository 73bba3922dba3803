/*
 * createDialog builds the dialog with the CustomProgressDialog style and the my_progress_dialog
 * layout, centred on screen. onStart starts the progress_round animation on loadingImageView each
 * time the dialog shows, and onStop clears it. setMessage returns the dialog so calls can chain.
 * It needs a layout that holds id_tv_loadingmsg, as the one set by createDialog does.
 */
package com.alvavia.lifecareexpertapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.R;

/** 加载中的进度框：转动的图标和一行提示文字。 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static MyProgressDialog createDialog(Context context) {
		MyProgressDialog dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.my_progress_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		imageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progress_round));
	}

	@Override
	protected void onStop() {
		findViewById(R.id.loadingImageView).clearAnimation();
		super.onStop();
	}

	/** 设置提示内容 */
	public MyProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(strMessage);
		return this;
	}
}
