package com.taldelor.api.dispatch;

import com.taldelor.api.net.Packet;

/** Tells the callbacks: the answer to a room join. */
class ResponseTask extends DispatchTask {

	private final PendingRequest request;
	private final Packet ack;
	private final int code;

	/**
	 * code 0 means joined; ack is the service's answer packet.
	 */
	ResponseTask(MessageDispatcher dispatcher, PendingRequest request, Packet ack, int code) {
		super(dispatcher.pendingQueue);
		this.request = request;
		this.ack = ack;
		this.code = code;
	}

	@Override
	void call(ChatCallback callback) {
		callback.onRoomJoined(request, ack, code);
	}
}
