/*
 * Checked exception that keeps another exception in a field, without setting a message or a cause.
 */
package com.adventnet.zoho.search.index;

public class PostReplicationJobFailureException extends Exception {

    final Exception exception;

    public PostReplicationJobFailureException(final Exception exception) {
        this.exception = exception;
    }

}
