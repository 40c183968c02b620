package com.taldelor.api.model;

/**
 * A plain text message; text is null until set.
 */
public class TextMessage extends Message2 {

	private String text;

	public TextMessage(String id, long timestamp, Recipient receiver, UserRecipient sender) {
		super(id, timestamp, receiver, sender);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
