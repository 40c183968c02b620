package com.taldelor.api.net.protocol;

/** Message content types; the ordinal is the number on the wire. */
public enum MessageType {
	/**
	 * Wire numbers are ordinals, so append new types only and never reorder or remove any.
	 */
	UNKOWN, EMT_TEXT, EMT_RESURL, EMT_PIC, EMT_PICEX, EMT_VOICEFILE, EMT_NOTIFY, EMT_VOICEFILE_EX,
	EMT_MULTI_MEDIA, EMT_RICH_TEXT, EMT_MIX_TEXT, EMT_MIX_PICEX, EMT_MIX_VOICEFILE_EX, EMT_MIX_RICH_TEXT
}
