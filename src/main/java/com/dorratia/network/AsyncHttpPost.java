/*
 * Builds a URL-encoded form body from the parameter list. BaseRequest.run opens the connection
 * with contentType(), calls send to write this body, then reads the reply.
 */
package com.dorratia.network;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;

import com.dorratia.utils.RequestParameter;

/** A form POST (UTF-8) of its parameters; the reply body goes to onSuccess, an error to onFail. */
public class AsyncHttpPost extends BaseRequest {

	private final List<RequestParameter> parameters;

	public AsyncHttpPost(String url, List<RequestParameter> parameters,
			RequestResultCallback callback) {
		super(url, callback);
		this.parameters = parameters;
	}

	@Override
	protected String contentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	@Override
	protected void send(HttpURLConnection conn) throws IOException {
		StringBuilder form = new StringBuilder();
		// A null list sends an empty body.
		if (parameters != null) {
			for (RequestParameter p : parameters) {
				// An ampersand goes before every pair but the first, giving for example a=1&b=2.
				if (form.length() > 0) {
					form.append('&');
				}
				// Names and values are encoded separately, so an '=' or '&' inside a value cannot
				// split a field; a null value is sent as an empty field 'name='.
				form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
		}
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
	}
}
