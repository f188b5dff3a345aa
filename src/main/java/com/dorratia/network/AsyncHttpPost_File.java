/*
 * Streams a MultipartEntity as the POST body. BaseRequest.run reads contentType() before send, so
 * the header carries the entity's own multipart type before writeTo writes the parts.
 */
package com.dorratia.network;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.apache.http.entity.mime.MultipartEntity;

/** A POST of a multipart entity (fields and files); the reply body goes to onSuccess. */
public class AsyncHttpPost_File extends BaseRequest {

	private final MultipartEntity entity;

	public AsyncHttpPost_File(String url, MultipartEntity entity, RequestResultCallback callback) {
		super(url, callback);
		this.entity = entity;
	}

	@Override
	protected String contentType() {
		// The boundary in this header value must match the one writeTo uses, so both come from the
		// same entity.
		return entity.getContentType().getValue();
	}

	@Override
	protected void send(HttpURLConnection conn) throws IOException {
		OutputStream out = conn.getOutputStream();
		entity.writeTo(out);
		out.close();
	}
}
