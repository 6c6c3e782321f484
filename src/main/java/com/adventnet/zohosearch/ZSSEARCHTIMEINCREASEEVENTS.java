package com.adventnet.zohosearch;

/**
 *This table is used to store significant increase in search time for all services and for each services.
 */
public final class ZSSEARCHTIMEINCREASEEVENTS
{
    /**
     * Only a holder of constants, so the private constructor and final class stop it from being
     * created or extended. Each column name has an _IDX position that starts at 1 and follows
     * declaration order without gaps, from ID_IDX = 1 to LOGS_LINK_IDX = 11. Adding or reordering
     * a column means renumbering every later index. These are compile-time constants, so code that
     * uses them copies the values in and must be recompiled after a change.
     */
    private ZSSEARCHTIMEINCREASEEVENTS()
    {
    }

    /**
     * A table to store the search events that are significant
     */
    public static final String TABLE ="ZSSearchTimeIncreaseEvents";

    /**
     * Id of the record.
     */
    public static final String ID ="ID";
    /**
     * Column Index for ID
     */
    public static final int ID_IDX = 1;

    /**
     * Event Id
     */
    public static final String EVENT_ID ="EVENT_ID";

    /**
     * Column Index for EVENT_ID
     */
    public static final int EVENT_ID_IDX = 2;

    /**
     * serviceId , "all" when event recorded for all service at once
     */
    public static final String SERVICE ="SERVICE";

    /**
     * Column Index for SERVICE
     */
    public static final int SERVICE_IDX = 3;

    /**
     * No of search in events
     */
    public static final String NO_OF_SEARCHES ="NO_OF_SEARCHES";

    /**
     * Column Index for NO_OF_SEARCHES
     */
    public static final int NO_OF_SEARCHES_IDX = 4;

    /**
     * Threshold time above which event should be triggered
     */
    public static final String THRESHOLD_TIME ="THRESHOLD_TIME";

    /**
     * Column Index for THRESHOLD_TIME
     */
    public static final int THRESHOLD_TIME_IDX = 5;

    /**
     * Avg search time of all the searches
     */
    public static final String SEARCH_TIME_ALL ="SEARCH_TIME_ALL";

    /**
     * Column Index for SEARCH_TIME_ALL
     */
    public static final int SEARCH_TIME_ALL_IDX = 6;

    /**
     * Total search time taken
     */
    public static final String SEARCH_TIME_ALONE ="SEARCH_TIME_ALONE";

    /**
     * Column Index for SEARCH_TIME_ALONE
     */
    public static final int SEARCH_TIME_ALONE_IDX = 7;

    /**
     * Validation time alone
     */
    public static final String VALIDATION_TIME_ALONE ="VALIDATION_TIME_ALONE";

    /**
     * Column Index for VALIDATION_TIME_ALONE
     */
    public static final int VALIDATION_TIME_ALONE_IDX = 8;

    /**
     *From Time after which search request is recorded
     */
    public static final String FROM_TIME ="FROM_TIME";

    /**
     * Column Index for FROM_TIME
     */
    public static final int FROM_TIME_IDX = 9;

    /**
     *To Time before which search request is recorded
     */
    public static final String TO_TIME ="TO_TIME";

    /**
     * Column Index for TO_TIME
     */
    public static final int TO_TIME_IDX = 10;
    /**
     *Logs link from where corresponding search request can be seen
     */
    public static final String LOGS_LINK ="LOGS_LINK";

    /**
     * Column Index for LOGS_LINK
     */
    public static final int LOGS_LINK_IDX = 11;
}
