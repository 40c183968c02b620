package com.taldelor.api.model;

/**
 * Content is kept as raw bytes and is not decoded here.
 */
public class RichTextMessage extends Message2 {

	private byte[] content;

	public RichTextMessage(String id, long timestamp, Recipient receiver, UserRecipient sender) {
		super(id, timestamp, receiver, sender);
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}
