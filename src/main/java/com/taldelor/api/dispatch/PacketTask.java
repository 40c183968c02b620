package com.taldelor.api.dispatch;

import com.taldelor.api.net.Packet;

/** Tells the callbacks: a server push. */
class PacketTask extends DispatchTask {

	private final Packet packet;

	PacketTask(MessageDispatcher dispatcher, Packet packet) {
		// Pushes go through notifyQueue.
		super(dispatcher.notifyQueue);
		this.packet = packet;
	}

	@Override
	void call(ChatCallback callback) {
		callback.onPush(packet);
	}
}
