package com.taldelor.api.net;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** The pending result of a submitted request; get() waits until the request has been handled. */
public class ResponseFuture extends FutureTask<Boolean> {

	/**
	 * get() blocks until the call finishes and returns its boolean.
	 */
	public ResponseFuture(Callable<Boolean> call) {
		super(call);
	}
}
