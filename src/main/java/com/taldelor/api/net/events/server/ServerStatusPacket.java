package com.taldelor.api.net.events.server;

import com.taldelor.api.net.Packet;

/** The session's state: LOGGED_IN from the service (name: the HTTP token), CLOSED when the connection ends. */
public class ServerStatusPacket extends Packet {

	/**
	 * State values carried in the code field: 0 closed, 1 logged in.
	 */
	public static final int CLOSED = 0, LOGGED_IN = 1;

	public int getState() {
		return code;
	}
}
