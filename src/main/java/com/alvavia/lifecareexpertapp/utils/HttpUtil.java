/*
 * Sends requests to the server at ip and returns the reply body as a UTF-8 string. doPost writes
 * the pairs as a form body and doGet appends the params to the query string. Both encode names and
 * values through append and read the reply through read, which always disconnects. Any
 * IOException, including the one getInputStream throws for an HTTP error status, is printed and
 * becomes an empty string. Both calls block, so on Android they must run off the main thread.
 */
package com.alvavia.lifecareexpertapp.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 与服务器通信：路径相对于 ip，返回服务器应答的文本。
 * A failed request answers "", which callers' new JSONObject turns into their JSONException path.
 */
public class HttpUtil {
	/** Base URL of the server, ending in "/"; set with -Dlifecare.server. */
	public static String ip = System.getProperty("lifecare.server", "http://127.0.0.1:8089/");
	/** IM app key of the patient app. */
	public static String patientAppKey = "lifecare-patient-appkey";

	/**
	 * Used for both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	/** Posts the pairs as a UTF-8 form to ip + path (path carries "?method=..."). */
	public String doPost(String path, List<NameValuePair> pairs) {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : pairs) {
			append(form, pair.getName(), pair.getValue());
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(ip + path).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Sending the body first makes this a POST; reading then blocks until the reply
			// arrives or the timeout passes.
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Sends params as the query string of a GET to ip + path. */
	public String doGet(String path, Map<String, String> params) {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			append(query, entry.getKey(), entry.getValue());
		}
		try {
			// Example: path "api?method=x" with a=1 gives ip + "api?method=x&a=1", a path with no
			// "?" gets "?a=1", and empty params leave the address as ip + path.
			String url = ip + path + (query.length() == 0 ? "" : (path.contains("?") ? "&" : "?") + query);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static void append(StringBuilder sb, String name, String value) {
		try {
			// A separator goes before every pair but the first, and a null value is sent as an
			// empty one, as in "name=".
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this branch is not reached in
			// practice.
			throw new IllegalStateException(e);
		}
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			// The whole body is buffered before decoding, so a multi-byte character split across
			// two reads still decodes correctly.
			return body.toString("UTF-8");
		} finally {
			// Disconnect runs even when getInputStream throws.
			conn.disconnect();
		}
	}
}
