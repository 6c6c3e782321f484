/*
 * Inverse-index form of the DR helper that changes only its bean type and client ID.
 */
package com.adventnet.zoho.search.index.helper;

public class DRInverseIndexEngineHelper extends DrIndexEngineHelper {


    public String getIndexBeanType() {
        return "DRInverseIndexBean";
    }

    protected int getClientID() {
        return 2;
    }
}
