package com.google.api.services.drive.model;

import java.util.List;

/**
 * Stand-in for the file metadata of the Google Drive v3 client (google-api-services-drive): id,
 * name, media type and parent folders, as the Drive stand-in stores them.
 */
public class File {
	private String id;
	private String name;
	private String mimeType;
	private List<String> parents;

	public String getId() {
		return id;
	}

	public File setId(String id) {
		this.id = id;
		return this;
	}

	public String getName() {
		return name;
	}

	public File setName(String name) {
		this.name = name;
		return this;
	}

	public String getMimeType() {
		return mimeType;
	}

	public File setMimeType(String mimeType) {
		this.mimeType = mimeType;
		return this;
	}

	public List<String> getParents() {
		return parents;
	}

	public File setParents(List<String> parents) {
		this.parents = parents;
		return this;
	}
}
