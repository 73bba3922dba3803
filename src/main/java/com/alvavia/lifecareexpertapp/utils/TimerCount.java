/*
 * Saves the button's text and background when constructed and puts them back in onFinish, so a
 * caller may restyle the button while the count runs.
 */
package com.alvavia.lifecareexpertapp.utils;

import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复原文字、背景并可再次点击。
 */
public class TimerCount extends CountDownTimer {
	private Button button;
	private CharSequence text;
	private Drawable background;

	public TimerCount(long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.text = button.getText();
		this.background = button.getBackground();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setClickable(false);
		// Rounds up to whole seconds, so 59001 ms left shows "60s" and 1 ms shows "1s".
		button.setText((millisUntilFinished + 999) / 1000 + "s");
	}

	@Override
	public void onFinish() {
		button.setText(text);
		button.setBackground(background);
		button.setClickable(true);
	}
}
