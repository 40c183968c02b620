package com.taldelor.api.net.packets;

import com.taldelor.api.net.Packet;

/** Service to client: the answer to a member page request (result code, member ids). */
public class RoomMembersPacket extends Packet {

	public String[] getMembers() {
		// The packet's own array of member ids, not a copy.
		return list;
	}
}
