/*
 * A thin DataInputStream subclass that reads big-endian primitives; it is the counterpart of
 * StreamOutput.
 */
package com.adventnet.zoho.search.util;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The stream a Streamable reads itself back from, in the order StreamOutput wrote it.
 */
public class StreamInput extends DataInputStream {

    public StreamInput(InputStream inputStream) {
        super(inputStream);
    }
}
