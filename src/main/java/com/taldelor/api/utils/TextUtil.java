package com.taldelor.api.utils;

import java.nio.charset.StandardCharsets;

public final class TextUtil {

	public static String bytesToString(byte[] data) {
		// null reads as an empty string.
		return data == null ? "" : bytesToString(data, 0, data.length);
	}

	public static String bytesToString(byte[] data, int offset, int length) {
		// Malformed UTF-8 bytes become replacement characters; they don't throw.
		return new String(data, offset, length, StandardCharsets.UTF_8);
	}

	public static byte[] encode(String text) {
		return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
	}

	public static boolean isEmpty(CharSequence text) {
		// Whitespace-only text such as "  " counts as empty.
		return text == null || text.toString().trim().length() == 0;
	}
}
