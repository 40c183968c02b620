package com.taldelor.api.net.request;

import com.taldelor.api.net.http.NameValuePair;
import com.taldelor.api.net.http.ResponseListener;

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

	public BaseRequest(String name2) {
		this.name = name2;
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
