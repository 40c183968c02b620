package com.taldelor.api.net.packets;

import com.taldelor.api.net.Packet;

/** Made by the session for a timed request left unanswered; its tag is the request's tag. */
public class TimeoutPacket extends Packet {
}
