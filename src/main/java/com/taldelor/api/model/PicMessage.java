package com.taldelor.api.model;

/** A picture: the image sent, its preview, and the id code (the URL the upload gave). */
public class PicMessage extends Message2 {

	private byte[] imageData;
	/**
	 * May be null; the preview travels beside the image.
	 */
	private byte[] previewData;
	/**
	 * null until the upload has given the image's URL.
	 */
	private String idCode;

	public PicMessage(String id, long timestamp, Recipient receiver, UserRecipient sender) {
		super(id, timestamp, receiver, sender);
	}

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public byte[] getPreviewData() {
		return previewData;
	}

	public void setPreviewData(byte[] previewData) {
		this.previewData = previewData;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}
}
