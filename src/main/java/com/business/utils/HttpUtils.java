/*
 * Builds a query string from the parameters, opens one HttpURLConnection, and reads the whole
 * response body into memory.
 */
package com.business.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 后台接口请求工具
 */
public class HttpUtils {

	/**
	 * 发送请求并返回应答正文，任何失败都抛出 IOException
	 * 
	 * @param url 请求地址，可以已带查询串
	 * @param headers 请求头，可为 null
	 * @param params 请求参数，按 UTF-8 编码拼在查询串里，值为 null 的不发送；可为 null
	 * @param method 请求方式，如 "GET"
	 */
	public static String req(String url, Map<String, String> headers,
			Map<String, Object> params, String method) throws IOException {
		// Parameters always go into the query string, even for POST, and no request body is sent.
		// Their order follows the map's iteration order.
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getValue() == null)
					continue;
				if (query.length() > 0)
					query.append('&');
				query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		if (url == null)
			throw new IOException("url is null");
		// An existing query is extended with &, so a url already ending in ?a=1, given b = "x y",
		// gets &b=x+y appended.
		if (query.length() > 0)
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			int code = conn.getResponseCode();
			// Any code other than 200, even another 2xx such as 201, is treated as a failure.
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			// The connection is released in every case, including when the status check throws.
			conn.disconnect();
		}
	}
}
