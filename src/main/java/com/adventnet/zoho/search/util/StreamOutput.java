/*
 * A thin DataOutputStream subclass that writes big-endian primitives, which StreamInput reads back
 * in the same order.
 */
package com.adventnet.zoho.search.util;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * The stream a Streamable writes itself to. It writes straight through to the wrapped stream
 * without buffering, so closing the wrapped stream afterwards loses nothing.
 */
public class StreamOutput extends DataOutputStream {

    public StreamOutput(OutputStream outputStream) {
        super(outputStream);
    }
}
