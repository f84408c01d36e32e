package com.calvafen.launcher.common.services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * What ClassifyClient and RUIUpdateCheckExecutor share in talking to their servers: the charset,
 * the timeouts and the reading of an answer.
 */
final class ServerRequest {
	static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 30 * 1000;
	private static final int SOCKET_TIMEOUT = 60 * 1000;

	private ServerRequest() {
	}

	/**
	 * A connection to url with the connect and read timeouts set; the caller disconnects it.
	 */
	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(SOCKET_TIMEOUT);
		return conn;
	}

	/**
	 * The whole answer of the connection, read as CHARSET text.
	 */
	static String readAnswer(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1)
			bos.write(buffer, 0, len);
		in.close();
		return new String(bos.toByteArray(), CHARSET);
	}
}
