package com.taldelor.api.net;

import com.taldelor.api.net.events.server.KickOutPacket;
import com.taldelor.api.net.events.server.ServerErrorPacket;
import com.taldelor.api.net.events.server.ServerStatusPacket;
import com.taldelor.api.net.packets.ChatRoomMessagePacket;
import com.taldelor.api.net.packets.MessageReceiptPacket;
import com.taldelor.api.net.packets.NoticePacket;
import com.taldelor.api.net.packets.RequestFailedPacket;
import com.taldelor.api.net.packets.RoomMembersPacket;
import com.taldelor.api.net.packets.RoomPagePacket;
import com.taldelor.api.net.packets.RoomSendPacket;
import com.taldelor.api.net.packets.SendAckPacket;
import com.taldelor.api.net.packets.SendMessageAckPacket;
import com.taldelor.api.net.packets.SendVoiceAckPacket;
import com.taldelor.api.net.packets.ServerPushPacket;
import com.taldelor.api.net.packets.TimeoutPacket;
import com.taldelor.api.net.packets.UserMessagePacket;
import com.taldelor.api.net.packets.UserSendPacket;

import java.util.function.Supplier;

/**
 * The packet types; the ordinal is the number on the wire. C2U: client to service (answered ones
 * wait for their answer, timed ones become a TimeoutPacket when none comes); U2C: service to client.
 */
public enum PacketType {
	/**
	 * The order is the wire format: the ordinal goes out as one byte. New types belong at the end,
	 * and at most 256 fit.
	 */
	C2U_LOGIN_API(Packet::new, false, false),
	/**
	 * answered: a send waits for its ack, but it is not timed.
	 */
	C2U_SEND_USER_MSG_API(UserSendPacket::new, true, false),
	C2U_SEND_ROOM_MSG_API(RoomSendPacket::new, true, false),
	C2U_NOTIFY_MSG_RECEIPT_API(MessageReceiptPacket::new, false, false),
	/**
	 * The only timed type: a join that gets no answer becomes a TimeoutPacket.
	 */
	C2U_JOIN_ROOM_API(Packet::new, true, true),
	C2U_ROOM_MEMBERS_API(RoomPagePacket::new, true, false),
	U2C_STATUS(ServerStatusPacket::new),
	U2C_SERVER_ERROR(ServerErrorPacket::new),
	U2C_KICK_OUT(KickOutPacket::new),
	U2C_PUSH(ServerPushPacket::new),
	U2C_NOTICE(NoticePacket::new),
	U2C_SEND_MSG_ACK(SendMessageAckPacket::new),
	U2C_SEND_VOICE_ACK(SendVoiceAckPacket::new),
	U2C_JOIN_ROOM_ACK(SendAckPacket::new),
	U2C_ROOM_MEMBERS(RoomMembersPacket::new),
	U2C_USER_MSG(UserMessagePacket::new),
	U2C_ROOM_MSG(ChatRoomMessagePacket::new),
	U2C_REQUEST_FAILED(RequestFailedPacket::new),
	/**
	 * Delivered in place of the answer when a timed request gets none.
	 */
	TIMEOUT(TimeoutPacket::new);

	private final Supplier<Packet> factory;
	public final boolean answered, timed;

	/**
	 * Service-to-client types are neither answered nor timed.
	 */
	PacketType(Supplier<Packet> factory) {
		this(factory, false, false);
	}

	PacketType(Supplier<Packet> factory, boolean answered, boolean timed) {
		this.factory = factory;
		this.answered = answered;
		this.timed = timed;
	}

	public Packet createPacket() {
		// A fresh packet on each call, typed here so that write() can emit the ordinal.
		Packet packet = factory.get();
		packet.type = this;
		return packet;
	}

	/**
	 * The tag is local; Packet.write does not send it.
	 */
	public Packet createPacket(Object tag) {
		Packet packet = createPacket();
		packet.setTag(tag);
		return packet;
	}
}
