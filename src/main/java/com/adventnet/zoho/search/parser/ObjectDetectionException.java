/*
 * Exception type for object detection failures; every constructor delegates unchanged to
 * ParserException, which holds the message and optional error code.
 */
package com.adventnet.zoho.search.parser;

public class ObjectDetectionException extends ParserException{
    public ObjectDetectionException(int code, String msg, Throwable e) {
        super(code, msg, e);
    }

    public ObjectDetectionException(String serviceName, String storeName, String docName, String message) {
        super(serviceName, storeName, docName, message);
    }

    public ObjectDetectionException(String msg) {
        super(msg);
    }

    public ObjectDetectionException(String message, int errorCode) {
        super(message, errorCode);
    }
}
