/*
 * Checked exception that carries only a message string to its caller.
 */
package com.adventnet.zoho.search.util;

public class VectorServiceMisConfigurationException extends Exception {
    public VectorServiceMisConfigurationException(String message) {
        super(message);
    }
}
