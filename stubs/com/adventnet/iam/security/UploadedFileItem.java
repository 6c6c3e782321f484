/*
 * Stand-in for the security layer's uploaded file: the submitted file name and the temporary file
 * SecurityRequestWrapper wrote the upload to.
 */
package com.adventnet.iam.security;

import java.io.File;

public class UploadedFileItem {

	private final String fileName;

	private final File uploadedFile;

	UploadedFileItem(String fileName, File uploadedFile) {
		this.fileName = fileName;
		this.uploadedFile = uploadedFile;
	}

	public String getFileName() {
		return fileName;
	}

	public File getUploadedFile() {
		return uploadedFile;
	}
}
