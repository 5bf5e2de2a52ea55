package com.google.api.services.drive.model;

import java.util.List;

/**
 * Stand-in for the result of a file listing of the Google Drive v3 client
 * (google-api-services-drive).
 */
public class FileList {
	private List<File> files;

	public List<File> getFiles() {
		return files;
	}

	public FileList setFiles(List<File> files) {
		this.files = files;
		return this;
	}
}
