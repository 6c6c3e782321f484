/*
 * Immutable pair of an id and a Date; it defines no ordering itself, so sorting needs an outside
 * comparator on getTimestamp.
 */
package com.adventnet.zoho.search.admin;

import java.util.Date;

/**
 * An account id with the time it was locked, for sorting accounts by that time.
 */
public class IdTimestampDuration {

    private final String id;
    private final Date timestamp;

    public IdTimestampDuration(String id, Date timestamp) {
        this.id = id;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
