package com.taldelor.api.model;

import java.io.ByteArrayOutputStream;

/** A voice clip: duration in ms, the recorded data, and the id code (the URL the upload gave). */
public class VoiceMessage extends Message2 {

	private long duration;
	/**
	 * null until the upload has given the clip's URL.
	 */
	private String idCode;
	/**
	 * A stream rather than an array, so recorded data can be appended; null until set.
	 */
	private ByteArrayOutputStream voiceData;

	public VoiceMessage(String id, long timestamp, Recipient receiver, UserRecipient sender) {
		super(id, timestamp, receiver, sender);
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public ByteArrayOutputStream getVoiceData() {
		return voiceData;
	}

	public void setVoiceData(ByteArrayOutputStream voiceData) {
		this.voiceData = voiceData;
	}
}
