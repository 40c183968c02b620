package com.taldelor.api.net.packets;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.protocol.MessageType;

/** Client to service: a message to a room, with its type, payload and extra data. */
public class RoomSendPacket extends Packet {

	/**
	 * The type's ordinal is the wire number. A null extra is sent as an empty array.
	 */
	public void setPayload(long roomId, MessageType type, byte[] payload, byte[] extra) {
		this.roomId = roomId;
		this.msgType = type.ordinal();
		this.payload = payload;
		this.extra = extra == null ? new byte[0] : extra;
	}
}
