package com.taldelor.api.net.types;

/** Kinds of entry a NoticePacket carries; the ordinal is the number on the wire. */
public enum EntryType {
	/**
	 * Wire numbers are ordinals, so append only. NoticePacket throws on codes past the end.
	 */
	ENT_NOTICE
}
