package com.taldelor.api.net.request;

import com.taldelor.api.model.TextMessage;

/** Makes the text that a text message sends; the receiver decodes it back with TextUtil. */
public final class MessageEncoder {

	public static String encode(String clientInfo, TextMessage message) {
		// A message with null text is sent as the empty string.
		return message.getText() == null ? "" : message.getText();
	}
}
