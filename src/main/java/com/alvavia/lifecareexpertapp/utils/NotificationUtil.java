/*
 * Builds and posts one status-bar notification with a custom RemoteViews layout, and tapping it
 * opens MainActivity. Because the id is always the constant 1, each call replaces the earlier
 * notification instead of adding another one.
 */
package com.alvavia.lifecareexpertapp.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.activity.MainActivity;

public class NotificationUtil {
	private static final int ID = 1;

	public void showNotification(Context context) {
		// 取得系統提供的服務
		NotificationManager nManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		CharSequence from = "糖无忌医生版V2.0正在下载";
		// 同時也設置它notify的時間
		long when = System.currentTimeMillis();
		// 设置通知图标和状态栏提示文字
		notification.icon = R.drawable.logo_3;
		notification.tickerText = from;
		notification.when = when;

		// The plain assignment clears any earlier flags, and the two ORs then add ongoing and
		// auto-cancel on top of no-clear.
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.defaults = Notification.DEFAULT_SOUND;
		// 要跳出的Activity
		Intent intent;
		intent = new Intent(context,MainActivity.class);
		// With request code 0 and flags 0, a matching PendingIntent that already exists for
		// MainActivity is returned as it is, not updated.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

		// The custom view draws its own image and text in the expanded notification, while the
		// icon set above is the one shown in the status bar.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.notification_view);
		remoteViews.setImageViewResource(R.id.image, R.drawable.logo_2);
		remoteViews.setTextViewText(R.id.text, "唐博士(专家版)");
		notification.contentView = remoteViews;
		notification.contentIntent = pIntent;

		// 送出通知
		nManager.notify(ID, notification);
	}
}
