package com.taldelor.api.dispatch;

import com.taldelor.api.net.Packet;

/** Tells the callbacks: a room request refused. */
class RequestFailedTask extends DispatchTask {

	private final Packet packet;

	RequestFailedTask(MessageDispatcher dispatcher, Packet packet) {
		// packet.getRequest() gives the callbacks the refused request.
		super(dispatcher.pendingQueue);
		this.packet = packet;
	}

	@Override
	void call(ChatCallback callback) {
		callback.onRequestFailed(packet);
	}
}
