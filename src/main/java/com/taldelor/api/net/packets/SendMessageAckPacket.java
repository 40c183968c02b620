package com.taldelor.api.net.packets;

import com.taldelor.api.net.Packet;

/** Service to client: the answer to a send (result code, message id, server time). */
public class SendMessageAckPacket extends Packet {

	/**
	 * The time by the service's clock, not the local one.
	 */
	public long getServerTime() {
		return time;
	}
}
