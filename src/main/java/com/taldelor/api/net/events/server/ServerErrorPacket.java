package com.taldelor.api.net.events.server;

import com.taldelor.api.net.Packet;

/** Service to client: an error of the service (e.g. a login refused); the connection then closes. */
public class ServerErrorPacket extends Packet {

	/**
	 * The error code travels in the packet's code field.
	 */
	public int getErrorCode() {
		return code;
	}
}
