/*
 * Fetches a URL's body as UTF-8 text with a plain GET, giving null for any status other than 200
 * and for any I/O failure; a malformed URL also ends in null, since MalformedURLException is an
 * IOException.
 */
package com.torvinex.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BasicHttpClient {
	/** The body of a GET, or null on failure. */
	public String httpGet(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				return filesHelp.readText(connection.getInputStream());
			} finally {
				// Runs after readText has read the stream to its end and closed it.
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
