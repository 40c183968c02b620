package com.taldelor.api.net.packets;

import com.taldelor.api.net.Packet;

/** Client to service: the receipt for a message received (id 0 user, 1 room). */
public class MessageReceiptPacket extends Packet {

	/**
	 * id goes in code: 0 for a user message, 1 for a room.
	 */
	public void setReceipt(byte id, long messageId) {
		this.code = id;
		this.messageId = messageId;
	}
}
