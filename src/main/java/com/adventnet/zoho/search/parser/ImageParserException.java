/*
 * Exception type for image parsing failures; every constructor passes straight to ParserException,
 * so only the forms taking a code set one.
 */
package com.adventnet.zoho.search.parser;

public class ImageParserException extends ParserException {

    public ImageParserException(int code, String msg, Throwable e) {
        super(code, msg, e);
    }

    public ImageParserException(String serviceName, String storeName, String docName, String message) {
        super(serviceName, storeName, docName, message);
    }

    public ImageParserException(String msg) {
        super(msg);
    }

    public ImageParserException(String message, int errorCode) {
        super(message, errorCode);
    }
}
