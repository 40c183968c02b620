package com.taldelor.api.net.packets;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.types.EntryType;
import com.taldelor.api.utils.TextUtil;

/** Service to client: a notice of some entry type, with its text. */
public class NoticePacket extends Packet {

	public EntryType getEntryType() {
		// code indexes EntryType, so a code past the last ordinal throws.
		return EntryType.values()[code];
	}

	public String getText() {
		return TextUtil.bytesToString(payload);
	}
}
