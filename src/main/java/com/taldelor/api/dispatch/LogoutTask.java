package com.taldelor.api.dispatch;

/** Tells the callbacks: a joined room left by a kick-out. */
class LogoutTask extends DispatchTask {

	private final PendingRequest request;

	LogoutTask(MessageDispatcher dispatcher, PendingRequest request) {
		// Goes through pendingQueue, like the other room-request tasks.
		super(dispatcher.pendingQueue);
		this.request = request;
	}

	@Override
	void call(ChatCallback callback) {
		callback.onLogout(request);
	}
}
