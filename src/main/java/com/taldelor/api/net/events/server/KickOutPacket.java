package com.taldelor.api.net.events.server;

import com.taldelor.api.net.Packet;

/** Service to client: the same user logged in elsewhere; this session is closed. */
public class KickOutPacket extends Packet {

	/**
	 * The reason travels in the packet's code field.
	 */
	public int getReason() {
		return code;
	}
}
