/*
 * Base checked exception for parser failures, with an optional numeric code. Constructors without
 * a code leave it at 0. The four-string form appends the service, store and document names to the
 * message.
 */
package com.adventnet.zoho.search.parser;

public class ParserException extends Exception {
	
	private int error_code;

	public ParserException(int code, String msg, Throwable e){
		super(msg, e);
		this.error_code = code;
	}

	public ParserException(String serviceName, String storeName, String docName, String message) {
		// For example, ("mail", "s1", "a.pdf", "bad") gives "bad serviceName mail storeName s1
		// docName a.pdf".
		super(message + " serviceName " + serviceName + " storeName " + storeName + " docName " + docName);
	}

	public ParserException(String msg) {
		super(msg);
	}
        
        public ParserException(String message, int errorCode) {
        super(message);
        this.error_code = errorCode;
        
    }
       public  int getErrorCode() {
        return error_code;
    }
}
