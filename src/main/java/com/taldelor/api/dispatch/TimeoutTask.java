package com.taldelor.api.dispatch;

/** Tells the callbacks: a room request left unanswered. */
class TimeoutTask extends DispatchTask {

	private final PendingRequest request;

	TimeoutTask(MessageDispatcher dispatcher, PendingRequest request) {
		// Goes through pendingQueue with the other room requests.
		super(dispatcher.pendingQueue);
		this.request = request;
	}

	@Override
	void call(ChatCallback callback) {
		callback.onTimeout(request);
	}
}
