/*
 * Exception type for Tika parsing failures; every constructor passes straight to ParserException,
 * so the error code stays 0 unless one is given.
 */
package com.adventnet.zoho.search.parser;

public class TikaParserException extends ParserException{
    public TikaParserException(int code, String msg, Throwable e) {
        super(code, msg, e);
    }

    public TikaParserException(String serviceName, String storeName, String docName, String message) {
        super(serviceName, storeName, docName, message);
    }

    public TikaParserException(String msg) {
        super(msg);
    }

    public TikaParserException(String message, int errorCode) {
        super(message, errorCode);
    }
}
