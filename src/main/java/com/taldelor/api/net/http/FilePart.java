package com.taldelor.api.net.http;

/**
 * One file of a multipart body; its name is both the field name and the file name.
 */
public class FilePart {

	private final String name;
	private final byte[] data;

	public FilePart(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public byte[] getData() {
		return data;
	}
}
