package com.taldelor.api.common;

/** Runs the tasks that the dispatcher posts (on the caller's thread of choice). */
public interface Listener {
	/**
	 * The implementation chooses the thread that callback tasks run on.
	 */
	void post(Runnable task);
}
