/*
 * Checked exception for empty files; not a ParserException, and its message carries service, store
 * and document names.
 */
package com.adventnet.zoho.search.parser;

public class ZeroByteFileException extends Exception {

    public ZeroByteFileException(String serviceName, String storeName, String docName, String message) {
        super(message + " serviceName " + serviceName + " storeName " + storeName + " docName " + docName);
    }
}
