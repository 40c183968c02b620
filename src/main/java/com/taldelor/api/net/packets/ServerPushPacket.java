package com.taldelor.api.net.packets;

import com.taldelor.api.net.Packet;
import com.taldelor.api.utils.TextUtil;

/** Service to client: data the service pushes to every connected client. */
public class ServerPushPacket extends Packet {

	/**
	 * The payload as UTF-8 text, or an empty string when there is none.
	 */
	public String getText() {
		return TextUtil.bytesToString(payload);
	}
}
