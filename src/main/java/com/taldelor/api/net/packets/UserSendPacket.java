package com.taldelor.api.net.packets;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.protocol.MessageType;

/** Client to service: a message to a user (name), with its type, payload and extra data. */
public class UserSendPacket extends Packet {

	/**
	 * to goes in name, the field the service routes on. A null extra is sent empty.
	 */
	public void setPayload(String to, MessageType type, byte[] payload, byte[] extra) {
		this.name = to;
		this.msgType = type.ordinal();
		this.payload = payload;
		this.extra = extra == null ? new byte[0] : extra;
	}
}
