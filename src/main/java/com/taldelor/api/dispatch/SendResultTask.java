package com.taldelor.api.dispatch;

import com.taldelor.api.model.Message2;

/** Tells the callbacks: the result of a send. */
class SendResultTask extends DispatchTask {

	private final Message2 message;
	private final int code;

	SendResultTask(MessageDispatcher dispatcher, Message2 message, int code) {
		// Voice results go to voiceQueue, others to chatQueue.
		super(queueFor(dispatcher, message));
		this.message = message;
		this.code = code;
	}

	@Override
	void call(ChatCallback callback) {
		callback.onSendResult(message, code);
	}
}
