package com.taldelor.api.net.packets;

import com.taldelor.api.net.Packet;

/** Client to service: a request for a page (code) of a room's members; tag {room, page}. */
public class RoomPagePacket extends Packet {
}
