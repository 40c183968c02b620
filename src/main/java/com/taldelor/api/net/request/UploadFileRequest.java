/*
 * Uploads one file's bytes as a multipart request and, when the reply's JSON status is 200, keeps
 * the returned url for getUrl. The request reports itself as not retryable. Errors are printed
 * rather than passed to a callback, so callers learn of a failure only from a null url.
 */
package com.taldelor.api.net.request;

import com.taldelor.api.net.http.FilePart;
import com.taldelor.api.net.http.MultipartBody;
import com.taldelor.api.utils.TextUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public final class UploadFileRequest extends BaseRequest {

	private String uploadedUrl;

	public UploadFileRequest() {
		super("UploadFile");
	}

	/**
	 * Must be called before sending; the bytes go into a single part named file.
	 */
	public final void uploadFile(byte[] fileBytes) {
		MultipartBody multipartBody = new MultipartBody();
		FilePart filePart = new FilePart("file", fileBytes);
		multipartBody.addPart(filePart);
		this.setMultipartBody(multipartBody);
	}

	/**
	 * Null until a response with status 200 and a url field has been parsed.
	 */
	public final String getUrl() {
		return uploadedUrl;
	}

	/**
	 * Overrides the default of true from BaseRequest.
	 */
	@Override
	public final boolean isRetryable() {
		return false;
	}

	@Override
	public final void onStart() {

	}

	@Override
	public final boolean parseResponse(InputStream in, long expectSize) {
		try {
			BufferedInputStream buffer = new BufferedInputStream(in);
			byte[] b = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int length = 0;
			while ((length = buffer.read(b)) != -1) {
				bos.write(b, 0, length);
			}
			byte[] byteArray = bos.toByteArray();

			String jsonResponse = TextUtil.bytesToString(this.decodeResponse(byteArray));
			// An empty body leaves the url null without any attempt to parse.
			if (!TextUtil.isEmpty(jsonResponse)) {
				JSONObject jsonObject = new JSONObject(jsonResponse);
				int status = jsonObject.getInt("status");
				if (status == 200) {
					uploadedUrl = jsonObject.getString("url");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * The failure status is ignored here; getUrl simply stays null.
	 */
	@Override
	public final void onError(int status) {
		
	}
}
