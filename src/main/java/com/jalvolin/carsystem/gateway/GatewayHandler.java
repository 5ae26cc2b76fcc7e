package com.jalvolin.carsystem.gateway;

import com.jalvolin.carsystem.utils.ErrCodes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * Base of the gateway handlers: each builds its header and body maps in perform and sends them
 * through doRequest.
 */
public abstract class GatewayHandler {

	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	public abstract GatewayResponse perform(String[] headerinput, String[] bodyinput);

	/**
	 * Sends headerParams as request headers (HEADER, BOTH) and bodyParams form-encoded in UTF-8
	 * (BODY, BOTH). The response carries the HTTP status and the body text, for error statuses as
	 * well; only a failed connection gives hasError with status -1001.
	 */
	protected GatewayResponse doRequest(String url, Hashtable<String, String> headerParams, Hashtable<String, String> bodyParams,
			HttpMethod method, HttpOpDirection direction) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method.name());
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);

			if (headerParams != null && direction != HttpOpDirection.BODY) {
				for (Map.Entry<String, String> header : headerParams.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}

			if (bodyParams != null && direction != HttpOpDirection.HEADER) {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> field : bodyParams.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
				}
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}

			int status = connection.getResponseCode();
			InputStream in = status >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
			return new GatewayResponse(status, readText(in));
		} catch (IOException e) {
			e.printStackTrace();
			GatewayResponse failed = new GatewayResponse();
			failed.setHasError(true);
			failed.setHttpStatusCode(ErrCodes.UNEXPECTED_SERVER_CRASH);
			return failed;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Reads the whole stream as UTF-8 text; a missing stream gives an empty string.
	 */
	public static String readText(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
