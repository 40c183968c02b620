package com.taldelor.api.core;

import com.taldelor.api.net.ResponseFuture;
import com.taldelor.api.net.http.MultipartBody;
import com.taldelor.api.net.http.NameValuePair;
import com.taldelor.api.net.request.BaseRequest;
import com.taldelor.api.utils.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests by HTTP POST to the chat service: the request's name is the path, its params
 * the query, its multipart body (or body) the content. The session token, set after login,
 * travels as the "Token" header.
 */
public class RequestSender {

	private final String serviceUrl;
	/**
	 * volatile: set from the caller's thread, read by the pool threads.
	 */
	private volatile String token;
	/**
	 * Daemon threads, so pending requests do not keep the JVM alive; the cached pool grows with
	 * the load.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "taldelor-http");
		thread.setDaemon(true);
		return thread;
	});

	/** serviceUrl: the chat service's HTTP address, e.g. the replacement's getHttpUrl(). */
	public RequestSender(String serviceUrl) {
		// A single trailing slash lets getName() follow directly; a URL already ending in "/" is
		// kept as is.
		this.serviceUrl = serviceUrl.endsWith("/") ? serviceUrl : serviceUrl + "/";
	}

	public void setToken(String token) {
		this.token = token;
	}

	public ResponseFuture submit(final BaseRequest request) {
		// The future runs execute on a pool thread; get() blocks and returns its boolean.
		ResponseFuture future = new ResponseFuture(() -> execute(request));
		executor.execute(future);
		return future;
	}

	private boolean execute(BaseRequest request) {
		try {
			request.onStart();
			// Extra params come after the request's own params in the query.
			List pairs = new ArrayList(request.getParams());
			pairs.addAll(request.getExtraParams());
			StringBuilder query = new StringBuilder();
			for (Object o : pairs) {
				NameValuePair pair = (NameValuePair) o;
				// Each name and value is URL-encoded as UTF-8; the first pair starts the query
				// with "?", later ones with "&".
				query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(pair.getName(), "UTF-8"))
						.append('=').append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
			}
			HttpURLConnection http = (HttpURLConnection) new URL(serviceUrl + request.getName() + query).openConnection();
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			// Before login there is no token, and the header is left out.
			if (token != null)
				http.setRequestProperty("Token", token);
			MultipartBody multipart = request.getMultipartBody();
			if (multipart != null)
				http.setRequestProperty("Content-Type", multipart.getContentType());
			// With neither a multipart body nor a body, the POST goes out empty. The stream is
			// closed before the status is read.
			try (OutputStream out = http.getOutputStream()) {
				if (multipart != null)
					multipart.writeTo(out);
				else if (request.getBody() != null)
					out.write(request.getBody());
			}
			int status = http.getResponseCode();
			// Any status but 200 goes to onError with that status and yields false.
			if (status != HttpURLConnection.HTTP_OK) {
				request.onError(status);
				return false;
			}
			InputStream in = http.getInputStream();
			// getContentLengthLong is -1 when the service sends no length.
			return request.parseResponse(in, http.getContentLengthLong());
		} catch (Exception e) {
			Logger.log("RequestSender", request.getName() + " failed: " + e);
			request.onError(0);
			return false;
		}
	}
}
