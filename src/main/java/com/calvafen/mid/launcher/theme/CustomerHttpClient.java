package com.calvafen.mid.launcher.theme;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * One shared, thread-safe HTTP client for the theme list and thumbnails. It honours the JVM proxy
 * settings (http.proxyHost / http.proxyPort).
 */
public class CustomerHttpClient {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int SOCKET_TIMEOUT = 20000;
	private static HttpClient customerHttpClient;

	private CustomerHttpClient() {
	}

	public static synchronized HttpClient getHttpClient() {
		if (customerHttpClient == null) {
			// Plain http only: the theme server's URLs are http, and no SSL classes get loaded.
			Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
			PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(registry);
			manager.setMaxTotal(10);
			manager.setDefaultMaxPerRoute(5);
			RequestConfig config = RequestConfig.custom()
					.setConnectTimeout(CONNECT_TIMEOUT)
					.setConnectionRequestTimeout(CONNECT_TIMEOUT)
					.setSocketTimeout(SOCKET_TIMEOUT).build();
			customerHttpClient = HttpClientBuilder.create().useSystemProperties()
					.setConnectionManager(manager).setDefaultRequestConfig(config).build();
		}
		return customerHttpClient;
	}
}
