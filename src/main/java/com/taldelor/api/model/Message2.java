package com.taldelor.api.model;

/**
 * A chat message: local id, time, receiver and sender, the id the service gave it ("n" + its
 * number) and optional extra data that travels beside the content.
 */
public abstract class Message2 {

	private final String id;
	/**
	 * Unlike the id and the two parties, the time can be changed after creation.
	 */
	private long timestamp;
	private final Recipient receiver;
	private final UserRecipient sender;
	/**
	 * null until the service answers the send; then "n" followed by its number.
	 */
	private String messageId;
	/**
	 * Optional; null when no extra data travels with the message.
	 */
	private byte[] extraData;

	protected Message2(String id, long timestamp, Recipient receiver, UserRecipient sender) {
		this.id = id;
		this.timestamp = timestamp;
		this.receiver = receiver;
		this.sender = sender;
	}

	public String getId() {
		return id;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public Recipient getReceiver() {
		return receiver;
	}

	public UserRecipient getSender() {
		return sender;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public byte[] getExtraData() {
		return extraData;
	}

	public void setExtraData(byte[] extraData) {
		this.extraData = extraData;
	}
}
