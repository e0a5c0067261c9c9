/*
 * Sends form POSTs, either URL-encoded or multipart with one file, and returns the response body
 * as UTF-8 text. Both public methods build an HttpPost and hand it to execute. execute runs it on
 * a fresh client and turns a non-2xx status into an exception.
 */
package com.galledor.amm.company.u00873.util;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Synchronous form POSTs; call off the main thread.
 */
public class HttpPostSender {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * POSTs params as a UTF-8 form and returns the response body.
	 */
	public static String sendPost(String url, List<NameValuePair> params) throws Exception {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return execute(post);
	}

	/**
	 * POSTs params as UTF-8 text parts plus the file as the part "image", and returns the
	 * response body.
	 */
	public static String sendMultipartPost(String url, List<NameValuePair> params, String filePath) throws Exception {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(UTF_8);
		ContentType text = ContentType.create("text/plain", UTF_8);
		for (NameValuePair pair : params) {
			// A null value is sent as an empty text part.
			builder.addTextBody(pair.getName(), pair.getValue() == null ? "" : pair.getValue(), text);
		}
		File file = new File(filePath);
		// The part carries the file's own name, as "photo.jpg" for /sdcard/photo.jpg, with the
		// generic binary content type.
		builder.addBinaryBody("image", file, ContentType.DEFAULT_BINARY, file.getName());
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		return execute(post);
	}

	private static String execute(HttpPost post) throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(post);
			int status = response.getStatusLine().getStatusCode();
			// Integer division keeps only the status class: 204 gives 2 and passes, while 302 or
			// 404 throws with the URL and the status.
			if (status / 100 != 2) {
				throw new Exception("POST " + post.getURI() + " failed: HTTP " + status);
			}
			HttpEntity entity = response.getEntity();
			// The body is read before the finally block shuts the connection manager down. A
			// response without an entity gives null.
			return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
