package com.taldelor.api.net.http;

import java.util.List;

/** A request's result callback: what the request parsed (may be empty) and the result code, 0 on success. */
public interface ResponseListener {
	/**
	 * The list is raw, so callers cast its elements themselves.
	 */
	void onResult(List result, int code);
}
