/*
 * Opens an HttpURLConnection to the URL and sets the method, read timeout, JSON and language
 * headers, and this device's id and version. It adds the authorization and body only when given.
 * It then returns the whole response body as UTF-8 text. Each call uses its own connection and
 * disconnects it in the finally block, whether or not it succeeds.
 */
package com.welnovia.communication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one JSON request with the device headers and returns the response body.
 */
public class WelnoViaRequest implements WelnoViaRequestConstants {

	private String deviceId;
	private String versionNumber;

	public WelnoViaRequest(String deviceId, String versionNumber) {
		this.deviceId = deviceId;
		this.versionNumber = versionNumber;
	}

	/**
	 * Throws on a failed connection or an error status, so the caller can tell it from a body.
	 */
	public String executeRequest(String url, String reqType, String sessionToken, String postData) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(reqType);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestProperty(ACCEPT, APPLICATION_JSON);
			connection.setRequestProperty(CONTENT_TYPE, APPLICATION_JSON);
			connection.setRequestProperty(ACCEPT_LANGUAGE, LANGUAGE);
			connection.setRequestProperty(X_DEVICE_TYPE, DEVICE_TYPE);
			connection.setRequestProperty(X_DEVICE_ID, deviceId);
			connection.setRequestProperty(X_VERSION_NO, versionNumber);
			// A null or empty session token sends no Authorization header at all.
			if (sessionToken != null && !sessionToken.equals("")) {
				connection.setRequestProperty(AUTHORIZATION, sessionToken);
			}
			// A body is written only when postData is non-empty, so output is enabled just for
			// those requests.
			if (postData != null && !postData.equals("")) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(postData.getBytes("UTF-8"));
				out.close();
			}
			// Reading the status sends the request. Any status from 400 up becomes an exception,
			// for example "HTTP 404 from" and the URL, and no body is read.
			int status = connection.getResponseCode();
			if (status >= 400) {
				throw new Exception("HTTP " + status + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
