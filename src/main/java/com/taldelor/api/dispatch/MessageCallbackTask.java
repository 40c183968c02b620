package com.taldelor.api.dispatch;

import com.taldelor.api.model.Message2;

/** Tells the callbacks: a message whose packet bounced. */
class MessageCallbackTask extends DispatchTask {

	private final Message2 message;

	MessageCallbackTask(MessageDispatcher dispatcher, Message2 message) {
		// Voice messages go to voiceQueue, all others to chatQueue.
		super(queueFor(dispatcher, message));
		this.message = message;
	}

	@Override
	void call(ChatCallback callback) {
		callback.onMessageNotSent(message);
	}
}
