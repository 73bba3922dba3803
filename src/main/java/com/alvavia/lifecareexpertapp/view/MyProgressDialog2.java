package com.alvavia.lifecareexpertapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.R;

/** 加载中的进度框：转动的图标和一行提示文字。 */
public class MyProgressDialog2 extends Dialog {

	public MyProgressDialog2(Context context, int theme) {
		super(context, theme);
	}

	public static MyProgressDialog2 createDialog(Context context) {
		MyProgressDialog2 dialog = new MyProgressDialog2(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.my_progress_dialog2);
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
	public MyProgressDialog2 setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return this;
	}
}
