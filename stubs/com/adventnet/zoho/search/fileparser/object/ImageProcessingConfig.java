/*
 * Stand-in for the file parser's options on images: detect images in a document, recognise the
 * text in images (with its languages), detect objects, write detected objects to a file.
 */
package com.adventnet.zoho.search.fileparser.object;

public class ImageProcessingConfig {

	private boolean doDetectImages;

	private boolean doOCR;

	private String ocrLanguages;

	private boolean doObjectDetection;

	private boolean writeObjInFile;

	public boolean isDoDetectImages() {
		return doDetectImages;
	}

	public void setDetectImages(boolean doDetectImages) {
		this.doDetectImages = doDetectImages;
	}

	public boolean isDoOCR() {
		return doOCR;
	}

	public void setDoOCR(boolean doOCR, String ocrLanguages) {
		this.doOCR = doOCR;
		this.ocrLanguages = ocrLanguages;
	}

	public boolean isDoObjectDetection() {
		return doObjectDetection;
	}

	public void setDoObjectDetection(boolean doObjectDetection) {
		this.doObjectDetection = doObjectDetection;
	}

	public void setWriteObjInFile(boolean writeObjInFile) {
		this.writeObjInFile = writeObjInFile;
	}
}
