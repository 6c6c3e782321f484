/*
 * Contract for objects that write their state to a stream and read it back.
 */
package com.adventnet.zoho.search.util;

import java.io.IOException;

public interface Streamable {
    void writeTo(StreamOutput out) throws IOException;

    /**
     * Reads from a stream.
     */
    void readFrom(StreamInput in) throws IOException;
}
