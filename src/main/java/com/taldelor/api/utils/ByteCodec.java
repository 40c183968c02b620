package com.taldelor.api.utils;

import java.util.Base64;

public final class ByteCodec {

	public static byte[] decode(String base64) {
		// Standard Base64 alphabet only; malformed input throws IllegalArgumentException.
		return Base64.getDecoder().decode(base64);
	}
}
