package com.taldelor.api.net.packets;

import com.taldelor.api.net.Packet;

/** Service to client: a room request the service refused (the request and its room id). */
public class RequestFailedPacket extends Packet {
}
