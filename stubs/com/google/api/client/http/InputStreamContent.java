package com.google.api.client.http;

import java.io.InputStream;

/**
 * Stand-in for the upload content of the Google HTTP client library: a media type and the stream
 * the Drive stand-in copies into its local folder.
 */
public class InputStreamContent {
	private final String type;
	private final InputStream inputStream;

	public InputStreamContent(String type, InputStream inputStream) {
		this.type = type;
		this.inputStream = inputStream;
	}

	public String getType() {
		return type;
	}

	public InputStream getInputStream() {
		return inputStream;
	}
}
