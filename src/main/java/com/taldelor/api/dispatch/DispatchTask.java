package com.taldelor.api.dispatch;

import com.taldelor.api.model.Message2;
import com.taldelor.api.model.VoiceMessage;

import java.util.ArrayList;

/** A task posted to the task runner: tells each callback registered in one queue. */
abstract class DispatchTask implements Runnable {

	private final ArrayList queue;

	DispatchTask(ArrayList queue) {
		this.queue = queue;
	}

	static ArrayList queueFor(MessageDispatcher dispatcher, Message2 message) {
		// Voice messages go to voiceQueue, all other messages to chatQueue.
		return message instanceof VoiceMessage ? dispatcher.voiceQueue : dispatcher.chatQueue;
	}

	abstract void call(ChatCallback callback);

	@Override
	public void run() {
		Object[] callbacks;
		// The queue is copied under its lock and the callbacks run outside it. A callback can then
		// add or remove callbacks without a ConcurrentModificationException and without holding
		// the lock.
		synchronized (queue) {
			callbacks = queue.toArray();
		}
		for (Object callback : callbacks)
			call((ChatCallback) callback);
	}
}
