package com.taldelor.api.dispatch;

/** Tells the callbacks: the session state. */
class StatusTask extends DispatchTask {

	private final int state;

	StatusTask(MessageDispatcher dispatcher, int state) {
		// state: ServerStatusPacket.LOGGED_IN or CLOSED.
		super(dispatcher.notifyQueue);
		this.state = state;
	}

	@Override
	void call(ChatCallback callback) {
		callback.onStatus(state);
	}
}
