/*
 * Two stateless network helpers: one asks the connectivity service whether an active network is
 * connected, the other sends a form-encoded POST and reads the whole reply body back as text in
 * the same charset.
 */
package com.talrerio.tracking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetUtil {
	private NetUtil() {
	}

	/**
	 * True when there is an active, connected network.
	 */
	public static boolean isAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both end as false rather than
		// throwing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Posts content as a form and returns the reply's text.
	 */
	public static String post(String url, String content, String charset) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(content.getBytes(charset));
			}
			// getInputStream throws an IOException for error statuses, and the finally block still
			// disconnects in that case.
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				in.transferTo(reply);
				return reply.toString(charset);
			}
		} finally {
			conn.disconnect();
		}
	}
}
