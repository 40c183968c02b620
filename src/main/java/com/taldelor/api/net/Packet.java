package com.taldelor.api.net;

import com.taldelor.api.dispatch.PendingRequest;
import com.taldelor.api.model.Message2;
import com.taldelor.api.model.RoomRecipient;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * One packet between client and chat service. The public fields are what goes on the wire, each
 * type using those it needs; seq numbers a request and comes back in its answer. The tag,
 * return code and request stay local.
 */
public class Packet {

	/**
	 * Wire fields. Each type uses its own subset, and the rest go out as zero or empty.
	 */
	public int seq, code, msgType;
	public long roomId, messageId, time;
	public String name = "";
	/**
	 * Empty rather than null so that write() can take each length; a field set to null makes
	 * write() throw NullPointerException.
	 */
	public byte[] header = {}, payload = {}, extra = {};
	public String[] list = {};

	/**
	 * Set by PacketType.createPacket, so every packet built there has a type for write().
	 */
	PacketType type;
	private Object tag;
	private int returnCode;
	private Packet request;

	public PacketType getType() {
		return type;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	/** The request this packet answers, or null. */
	public Packet getRequest() {
		return request;
	}

	public void setRequest(Packet request) {
		this.request = request;
	}

	public int getResultCode() {
		return code;
	}

	public long getRoomId() {
		return roomId;
	}

	public long getMessageId() {
		return messageId;
	}

	/** Drops the local references once the caller is done with the packet. */
	public void recycle() {
		// Only the local links are cleared; the wire fields stay.
		tag = null;
		request = null;
	}

	/** A packet sending the message to its receiver (a user or a room). */
	public static Packet forMessage(Message2 message) {
		// A room receiver takes the room send type; any other receiver takes the user type.
		PacketType type = message.getReceiver() instanceof RoomRecipient ? PacketType.C2U_SEND_ROOM_MSG_API
				: PacketType.C2U_SEND_USER_MSG_API;
		HashMap map = new HashMap();
		map.put("message", message);
		return type.createPacket(map);
	}

	/** A request to join the room; its ack records the room. */
	public static Packet joinRoom(RoomRecipient room) {
		Packet packet = PacketType.C2U_JOIN_ROOM_API.createPacket(new PendingRequest(room));
		// The room id goes on the wire; the PendingRequest tag stays local.
		packet.roomId = room.getRoomId();
		return packet;
	}

	/** A request for one page of the room's members. */
	public static Packet roomPage(RoomRecipient room, int page) {
		HashMap map = new HashMap();
		map.put("room", room);
		map.put("page", Integer.valueOf(page));
		Packet packet = PacketType.C2U_ROOM_MEMBERS_API.createPacket(map);
		packet.roomId = room.getRoomId();
		// For this request the page number travels in the code field.
		packet.code = page;
		return packet;
	}

	public void write(DataOutputStream out) throws IOException {
		// Layout: a type byte, three ints, three longs, the UTF name, three length-prefixed byte
		// arrays, then a counted list of UTF strings. read() must match it field for field.
		out.writeByte(type.ordinal());
		out.writeInt(seq);
		out.writeInt(code);
		out.writeInt(msgType);
		out.writeLong(roomId);
		out.writeLong(messageId);
		out.writeLong(time);
		// writeUTF throws UTFDataFormatException when the encoded name exceeds 65535 bytes.
		out.writeUTF(name);
		for (byte[] data : new byte[][] { header, payload, extra }) {
			out.writeInt(data.length);
			out.write(data);
		}
		out.writeInt(list.length);
		for (String item : list)
			out.writeUTF(item);
		out.flush();
	}

	/**
	 * Tag, return code and request are not on the wire, so a packet that is read has them null or
	 * 0.
	 */
	public static Packet read(DataInputStream in) throws IOException {
		// An ordinal beyond the last PacketType throws ArrayIndexOutOfBoundsException.
		Packet packet = PacketType.values()[in.readUnsignedByte()].createPacket();
		packet.seq = in.readInt();
		packet.code = in.readInt();
		packet.msgType = in.readInt();
		packet.roomId = in.readLong();
		packet.messageId = in.readLong();
		packet.time = in.readLong();
		packet.name = in.readUTF();
		packet.header = readBytes(in);
		packet.payload = readBytes(in);
		packet.extra = readBytes(in);
		packet.list = new String[in.readInt()];
		for (int i = 0; i < packet.list.length; i++)
			packet.list[i] = in.readUTF();
		return packet;
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		// A negative length throws NegativeArraySizeException; a short stream makes readFully
		// throw EOFException.
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return data;
	}

	@Override
	public String toString() {
		return type + " seq=" + seq + " code=" + code + " room=" + roomId + " msg=" + messageId + " name=" + name
				+ " return=" + returnCode;
	}
}
