package com.taldelor.api.dispatch;

/** Tells the callbacks: a server error. */
class ServerErrorTask extends DispatchTask {

	private final int errorCode;

	ServerErrorTask(MessageDispatcher dispatcher, int errorCode) {
		// errorCode may be a kick-out reason mapped to an error.
		super(dispatcher.notifyQueue);
		this.errorCode = errorCode;
	}

	@Override
	void call(ChatCallback callback) {
		callback.onServerError(errorCode);
	}
}
