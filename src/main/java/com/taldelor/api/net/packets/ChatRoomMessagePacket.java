package com.taldelor.api.net.packets;

/** Service to client: a message in a room; the header is the one the sender logged in with. */
public class ChatRoomMessagePacket extends UserMessagePacket {

	/**
	 * The packet's own array, not a copy, so changes show in the packet.
	 */
	public byte[] getHeader() {
		return header;
	}

	/** The sender's account id (the same name the service routes on). */
	public String getSenderId() {
		return name;
	}
}
