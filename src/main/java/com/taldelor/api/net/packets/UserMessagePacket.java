package com.taldelor.api.net.packets;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.protocol.MessageType;

/** Service to client: a message from a user (sender name, type, payload, time, message id). */
public class UserMessagePacket extends Packet {

	public String getSenderName() {
		return name;
	}

	public MessageType getMessageType() {
		// msgType indexes MessageType, so an unknown wire number past the last ordinal throws.
		return MessageType.values()[msgType];
	}

	public byte[] getPayload() {
		return payload;
	}

	public long getTimestamp() {
		return time;
	}
}
