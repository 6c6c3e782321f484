/*
 * ParserException subtype whose only constructor requires both a message and an error code.
 */
package com.adventnet.zoho.search.parser;

public class ZipBombFoundException extends ParserException {
    
    public ZipBombFoundException(String errorMessage, int errorCode){
        super(errorMessage, errorCode);
    }
    
}
