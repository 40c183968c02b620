package com.taldelor.api.net.http;

import com.taldelor.api.utils.TextUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A multipart/form-data body of file parts. */
public class MultipartBody {

	/**
	 * A fresh random boundary for each body, so file bytes are unlikely to contain it.
	 */
	private final String boundary = UUID.randomUUID().toString();
	private final List<FilePart> parts = new ArrayList<FilePart>();

	public void addPart(FilePart part) {
		parts.add(part);
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	/**
	 * Each part is a boundary line, headers, a blank line, the raw bytes and a CRLF. The closing
	 * boundary ends in "--". With no parts, only that closing line is written.
	 */
	public void writeTo(OutputStream out) throws IOException {
		for (FilePart part : parts) {
			out.write(TextUtil.encode("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getName()
					+ "\"; filename=\"" + part.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
			out.write(part.getData());
			out.write(TextUtil.encode("\r\n"));
		}
		out.write(TextUtil.encode("--" + boundary + "--\r\n"));
	}
}
