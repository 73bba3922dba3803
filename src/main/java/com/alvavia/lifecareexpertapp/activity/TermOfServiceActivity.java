/*
 * Shows the terms-of-service string from resources in a WebView under the shared title bar, with
 * the back button doing the same as the system back.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.application.MyApplication;

/**
 * 服务条款
 */
public class TermOfServiceActivity extends BaseActivity {
	private RelativeLayout back;
	private TextView titleText;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.term_of_service);
		MyApplication myApplication = (MyApplication) getApplication();
		myApplication.getActivities().add(this);

		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		titleText.setText(getResources().getString(R.string.terms_of_service));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The terms are plain text; line breaks are kept.
		String terms = TextUtils.htmlEncode(getResources().getString(R.string.term_of_service))
				.replace("\n", "<br/>");
		webView = (WebView) findViewById(R.id.web_view);
		// htmlEncode escapes characters such as < and & so they show literally. The newline
		// replacement runs after it so that the inserted <br/> tags are not escaped.
		webView.loadDataWithBaseURL(null, terms, "text/html", "utf-8", null);
	}
}
