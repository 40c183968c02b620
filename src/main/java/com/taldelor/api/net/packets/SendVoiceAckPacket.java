package com.taldelor.api.net.packets;

import com.taldelor.api.net.Packet;

/** Service to client: the answer to a voice send. */
public class SendVoiceAckPacket extends Packet {

	/**
	 * The time by the service's clock, not the local one.
	 */
	public long getServerTime() {
		return time;
	}
}
