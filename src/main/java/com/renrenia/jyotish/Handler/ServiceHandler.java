package com.renrenia.jyotish.Handler;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Plain HTTP calls through HttpURLConnection, so the JVM's proxy settings apply.
 */
public class ServiceHandler {
	private static final String TAG = ServiceHandler.class.getSimpleName();
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public ServiceHandler() {
	}

	/**
	 * Method 1 is GET, 2 is POST with its parameters left in the URL. Returns the body read as
	 * UTF-8, or null on any failure, including a status outside 2xx.
	 */
	public String makeServiceCall(String url, int method) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(encode(url)).openConnection();
			if (method == 2) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.getOutputStream().close();
			}
			int status = connection.getResponseCode();
			if (status < 200 || status > 299) {
				Log.e(TAG, "HTTP " + status + " for " + url);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new String(body.toByteArray(), UTF_8);
		} catch (Exception e) {
			Log.e(TAG, "Call failed for " + url, e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Callers put Hindi names and spaces into URLs as they are: those become UTF-8 percent
	 * escapes, while ASCII URL syntax stays untouched.
	 */
	private static String encode(String url) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > ' ' && c < 0x7f) {
				sb.append(c);
				continue;
			}
			int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
			for (byte b : url.substring(i, end).getBytes(UTF_8)) {
				sb.append('%').append(String.format("%02X", b & 0xff));
			}
			i = end - 1;
		}
		return sb.toString();
	}
}
