/*
 * Pairs a Streamable with an integer object id. The only constructor sets both fields, so the
 * default id of -1 is always overwritten.
 */
package com.adventnet.zoho.search.util;

/**
 * Wrapper class for streamable object.
 */
class StreamableWrapper {
    private Streamable streamable = null;
    private int objectId = -1;

    public StreamableWrapper(Streamable streamable, int objectId) {
        this.streamable = streamable;
        this.objectId = objectId;
    }

    public Streamable getStreamable() {
        return streamable;
    }

    public int getObjectId() {
        return objectId;
    }
}
