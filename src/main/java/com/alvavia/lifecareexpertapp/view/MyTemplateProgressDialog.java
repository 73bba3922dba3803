/*
 * A ProgressDialog whose content is replaced by a custom layout in onCreate. Its TextViews are
 * looked up there, and clicking the cancel label cancels the dialog.
 */
package com.alvavia.lifecareexpertapp.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.R;

public class MyTemplateProgressDialog extends ProgressDialog {
	private TextView data_up, data_down, data_down_time, progress_cancle;

	public MyTemplateProgressDialog(Context context) {
		super(context);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run before the findViewById calls, or they return null and the
		// setOnClickListener calls below throw.
		setContentView(R.layout.mytemplate_progressdialog);
		// TODO 整个界面功能还没有写
		data_up = (TextView) findViewById(R.id.data_up);
		data_down = (TextView) findViewById(R.id.data_down);
		data_down_time = (TextView) findViewById(R.id.data_down_time);
		progress_cancle = (TextView) findViewById(R.id.progress_cancle);
		data_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		data_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		progress_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancel() is used here, so any OnCancelListener registered on the dialog is also
				// notified.
				MyTemplateProgressDialog.this.cancel();
			}
		});
	}
}
