/*
 * Names the table "ZohoIMChangeCollector" and eight fields, each a String equal to its identifier
 * with a 1-based *_IDX from 1 to 8. It has ZOID at position 2 where the other change collectors
 * have ZSOID. It also has no NOTIFY_ID, so RECEIVED_TIME_IDX is 8 rather than 9.
 */
package com.adventnet.zohosearch;

public final class ZOHOIMCHANGECOLLECTOR
{
    private ZOHOIMCHANGECOLLECTOR()
    {
    }

    public static final String TABLE = "ZohoIMChangeCollector";

    public static final String ID = "ID";

    public static final int ID_IDX = 1;

    public static final String ZOID = "ZOID";

    public static final int ZOID_IDX = 2;

    public static final String ENTITY_ID = "ENTITY_ID";

    public static final int ENTITY_ID_IDX = 3;

    public static final String MODULE_ID = "MODULE_ID";

    public static final int MODULE_ID_IDX = 4;

    public static final String CHANGE_TYPE = "CHANGE_TYPE";

    public static final int CHANGE_TYPE_IDX = 5;

    public static final String FAIL_PROCESSED = "FAIL_PROCESSED";

    public static final int FAIL_PROCESSED_IDX = 6;

    public static final String CHANGE_DATA = "CHANGE_DATA";

    public static final int CHANGE_DATA_IDX = 7;

    public static final String RECEIVED_TIME = "RECEIVED_TIME";

    public static final int RECEIVED_TIME_IDX = 8;

}
