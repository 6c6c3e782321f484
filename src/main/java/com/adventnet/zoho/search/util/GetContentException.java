/*
 * Checked exception for a failed content fetch. Its message appends the service name, store name,
 * document id and error code to the given text, and the second constructor also keeps the causing
 * exception.
 */
package com.adventnet.zoho.search.util;

public class GetContentException extends Exception {
    public GetContentException(int errorCode, String serviceName, String storeName, String uid, String errorMsg) {
        super(errorMsg + " serviceName " + serviceName + " storeName " + storeName + " docId " + uid + " errorCode " + errorCode);
    }

    public GetContentException(int errorCode, String serviceName, String storeName, String uid, String errorMsg, Exception e) {
        super(errorMsg + " serviceName " + serviceName + " storeName " + storeName + " docId " + uid + " errorCode " + errorCode, e);
    }
}
