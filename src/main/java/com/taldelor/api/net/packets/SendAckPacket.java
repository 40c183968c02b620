package com.taldelor.api.net.packets;

import com.taldelor.api.net.Packet;

/** Service to client: the answer to a room join (result code, room id). */
public class SendAckPacket extends Packet {
}
