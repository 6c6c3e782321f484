/*
 * A plain holder with no checks or copying: both fields stay null until their setters run, and
 * getInputStream returns the very stream that was set, so reading it twice consumes the same
 * bytes.
 */
package com.adventnet.zoho.search;

import java.io.InputStream;

/**
 * Carries a stored file out of the file store: its content type and an open stream over its
 * bytes, to be written to the response and closed by the caller.
 */
public class OutputStreamWrapper {

    private String contentType;
    private InputStream inputStream;

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public String getContentType() {
        return contentType;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
