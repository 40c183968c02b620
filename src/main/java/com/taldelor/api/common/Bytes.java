package com.taldelor.api.common;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Holds the app key and client info, and the byte and time helpers. */
public class Bytes {

	private final String appKey;
	private final String clientInfo;

	public Bytes(String appKey, String clientInfo) {
		this.appKey = appKey;
		this.clientInfo = clientInfo;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getClientInfo() {
		return clientInfo;
	}

	/** Reads a 16-bit unsigned value, low byte first (the order shortToBytes writes). */
	public static int toUnsignedShort(byte low, byte high) {
		// Masking with 0xFF undoes sign extension: low 0x34 and high 0x12 give 0x1234 = 4660.
		return (low & 0xFF) | ((high & 0xFF) << 8);
	}

	/**
	 * Low byte first; bits above 16 are dropped, so 0x11234 gives {0x34, 0x12}.
	 */
	public static byte[] shortToBytes(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8) };
	}

	/** The preview bytes sent beside a picture; never null. */
	public static byte[] makeThumbnail(byte[] preview) {
		return preview == null ? new byte[0] : preview;
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	public static String formatTime(long time) {
		// Hours and minutes in the default time zone; a new format per call, as SimpleDateFormat
		// is not thread-safe.
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	/** Hex MD5 of the text, used as a file name. */
	public static String hash(String text) {
		try {
			StringBuilder result = new StringBuilder();
			// %02x keeps each byte's leading zero, so the result is always 32 hex digits.
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				result.append(String.format("%02x", b));
			return result.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are present on every Java platform; the checked exceptions become an
			// unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
