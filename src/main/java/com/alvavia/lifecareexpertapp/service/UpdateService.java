/*
 * Downloads an install package in the background when started with an "apkUrl" extra.
 * onStartCommand checks the extra and starts a new thread that calls download and then stops this
 * start id, whether the download worked or threw. START_NOT_STICKY keeps the system from
 * restarting the service for a lost download. download resolves the address against HttpUtil.ip,
 * derives a file name, and streams the body into the app's private files directory.
 */
package com.alvavia.lifecareexpertapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alvavia.lifecareexpertapp.utils.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新服务：把 "apkUrl" 指向的安装包下载到应用的 files 目录，下载结束后停止自己
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String apkUrl = intent == null ? null : intent.getStringExtra("apkUrl");
		if (apkUrl == null || "".equals(apkUrl)) {
			// stopSelf with this startId stops the service only if no later start is pending, so
			// an earlier finished download does not end a newer one.
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(apkUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	/** 下载到 files 目录，文件名取地址的最后一段 */
	private void download(String apkUrl) throws Exception {
		// A relative address is taken from the app's server
		String path = apkUrl.startsWith("http") ? apkUrl : HttpUtil.ip + apkUrl;
		// Example: "apk/app-1.apk?v=2" gives "app-1.apk?v=2", which is cut at "?" to "app-1.apk";
		// an address ending in "/" leaves an empty name, which falls back to update.apk.
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.indexOf('?') >= 0) {
			name = name.substring(0, name.indexOf('?'));
		}
		if ("".equals(name)) {
			name = "update.apk";
		}
		// An existing file of the same name is overwritten.
		File apk = new File(getFilesDir(), name);
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(apk);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		Log.i("UpdateService", "downloaded " + apk.length() + " bytes to " + apk);
	}

}
