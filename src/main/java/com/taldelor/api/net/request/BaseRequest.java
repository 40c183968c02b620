package com.taldelor.api.net.request;

import com.taldelor.api.net.http.MultipartBody;
import com.taldelor.api.net.http.NameValuePair;
import com.taldelor.api.net.http.ResponseListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds a request name plus ordered name/value parameters, extra parameters, an optional body and
 * a response callback.
 */
public abstract class BaseRequest {

	private String name;

	/**
	 * Raw lists hold NameValuePair entries in insertion order; duplicate names are kept, not
	 * replaced.
	 */
	private List params = new ArrayList();

	private List extraParams = new ArrayList();

	private ResponseListener callback;

	private byte[] body;

	private boolean retryable = true;

	private MultipartBody multipartBody;

	public BaseRequest(String name) {
		this.name = name;
	}

	public final void setCallback(ResponseListener callback) {
		this.callback = callback;
	}

	protected final void addParam(String name, int value) {
		NameValuePair pair = new NameValuePair(name, String.valueOf(value));
		this.params.add(pair);
	}

	protected final void addParam(String name, String value) {
		// String.valueOf turns a null value into the text "null", unlike addExtraParam, which
		// stores the value as given.
		NameValuePair pair = new NameValuePair(name, String.valueOf(value));
		this.params.add(pair);
	}

	public final void addExtraParam(String name, String value) {
		NameValuePair pair = new NameValuePair(name, value);
		this.extraParams.add(pair);
	}

	public final void setBody(byte[] body) {
		this.body = body;
	}

	public boolean isRetryable() {
		return retryable;
	}

	public final String getName() {
		return name;
	}

	/**
	 * Returns the live list, so callers can change the parameters.
	 */
	public final List getParams() {
		return params;
	}

	public final ResponseListener getCallback() {
		return callback;
	}

	public final List getExtraParams() {
		return extraParams;
	}

	public final byte[] getBody() {
		return body;
	}

	public final void setMultipartBody(MultipartBody multipartBody) {
		this.multipartBody = multipartBody;
	}

	public final MultipartBody getMultipartBody() {
		return multipartBody;
	}

	/** Called by RequestSender before the request is sent. */
	public void onStart() {
	}

	/** Called by RequestSender when the request fails: the HTTP status, or 0 when no answer came. */
	public void onError(int status) {
	}

	/** Turns the response body into the text to parse; the service sends it plain. */
	protected byte[] decodeResponse(byte[] data) {
		return data;
	}

	/** Reads the service's answer; RequestSender hands it the response stream and its length. */
	public abstract boolean parseResponse(InputStream in, long expectSize);

	@Override
	public final String toString() {
		StringBuffer result = new StringBuffer();
		for (Iterator it = params.iterator(); it.hasNext();) {
			NameValuePair pair = (NameValuePair) it.next();
			result.append(pair.getName() + "=" + pair.getValue() + "&");
		}

		return result.toString();
	}

}
