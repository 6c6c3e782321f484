/*
 * Result of parsing one file: a metadata map of non-blank strings plus file name, image width and
 * height, an image flag, extracted links and their count, and an optional ImageTextDataHolder.
 * MultiFormatFileParser returns it from the parse client.
 */
package com.adventnet.zoho.search.parser;

import java.util.HashMap;

public class ParsedMeta {

    String fileName;
    int width;
    int height;
    boolean containsImage;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isContainsImage() {
        return containsImage;
    }

    public void setContainsImage(boolean containsImage) {
        this.containsImage = containsImage;
    }
    private String extractedLinks;

    public ImageTextDataHolder getImageTextDataHolder() {
        return imageTextDataHolder;
    }

    public void setImageTextDataHolder(ImageTextDataHolder imageTextDataHolder) {
        this.imageTextDataHolder = imageTextDataHolder;
    }
    /**
     * Stays 0 until setExtractedLinksCount is called; it is not derived from extractedLinks.
     */
    private int extractedLinksCount = 0;
    /**
     * Null unless a parser sets it, so callers must check before reading detected objects.
     */
    private ImageTextDataHolder imageTextDataHolder;

    private HashMap<String, String> metaData = new HashMap<String, String>();

    /**
     * Returns the live map as a raw type, so callers can modify it and must cast the values.
     */
    public HashMap getMetadata() {
        return metaData;
    }

    public void set(String name, String value) {
        // Null or blank values are dropped. For example, set("title", "  ") leaves the map
        // unchanged, so an existing title keeps its earlier value.
        if (value != null && !value.trim().equals("")) {
            metaData.put(name, value);
        }

    }

    public String toString() {
        return " ParsedMeta is :  " + metaData;
    }

    /**
     * Looks only at the metadata map; file name, size, links and image data are ignored.
     */
    public boolean isEmpty() {
        return metaData.isEmpty();
    }

    public String getFileName() {
        return fileName;
    }

    public int getImageHeight() {
        return height;
    }

    public int getImageWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getExtractedLinks() {
        return extractedLinks;
    }

    public void setExtractedLinks(String extractedLinks) {
        this.extractedLinks = extractedLinks;
    }

    public void setExtractedLinksCount(int extractedLinksCount) {
        this.extractedLinksCount = extractedLinksCount;
    }

    public int getExtractedLinksCount() {
        return extractedLinksCount;
    }
}
