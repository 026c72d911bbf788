package com.linecorp.trident.interop.network;

import java.net.HttpURLConnection;

public final class HttpURLConnectionUtils {

	/**
	 * One "Name: value\r\n" line per response header field, in the connection's order; the status
	 * line has no name and is left out.
	 */
	public static String getResponseHeaders(HttpURLConnection connection) {
		StringBuilder headers = new StringBuilder();
		String value;
		for (int i = 0; (value = connection.getHeaderField(i)) != null; i++) {
			String name = connection.getHeaderFieldKey(i);
			if (name != null) {
				headers.append(name).append(": ").append(value).append("\r\n");
			}
		}
		return headers.toString();
	}
}
