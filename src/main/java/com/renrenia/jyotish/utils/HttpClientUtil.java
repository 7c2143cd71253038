package com.renrenia.jyotish.utils;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;

/**
 * One Apache client built from the system properties, so the JVM's proxy settings apply. Reading
 * the returned entity to its end frees the connection.
 */
public class HttpClientUtil {
	private static final String TAG = HttpClientUtil.class.getSimpleName();
	private static HttpClient client;

	/**
	 * A GET with the given Accept header and, when not null, the extra headers. Returns null when
	 * the request fails.
	 */
	public static HttpResponse get(String url, String acceptType, Map<String, String> headers) {
		HttpGet request = new HttpGet(url);
		request.setHeader("Accept", acceptType);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				request.setHeader(header.getKey(), header.getValue());
			}
		}
		try {
			return getClient().execute(request);
		} catch (IOException e) {
			Log.e(TAG, "GET failed for " + url, e);
			return null;
		}
	}

	private static synchronized HttpClient getClient() {
		if (client == null) {
			client = HttpClients.createSystem();
		}
		return client;
	}
}
