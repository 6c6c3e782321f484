/*
 * An OCR parsing failure type with no state or behavior of its own; each constructor passes its
 * arguments unchanged to the matching ParserException constructor.
 */
package com.adventnet.zoho.search.parser;

public class OCRParserException extends ParserException{
    public OCRParserException(int code, String msg, Throwable e) {
        super(code, msg, e);
    }

    public OCRParserException(String serviceName, String storeName, String docName, String message) {
        super(serviceName, storeName, docName, message);
    }

    public OCRParserException(String msg) {
        super(msg);
    }

    /**
     * Here the message comes before the code, the reverse of the three-argument constructor's
     * order.
     */
    public OCRParserException(String message, int errorCode) {
        super(message, errorCode);
    }
}
