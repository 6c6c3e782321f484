package com.adventnet.zohosearch;

/**
 * Two columns of MigrationOperationLockTable with 1-based positions: ID at 1, LOCK_TIME at 2.
 */
public final class MIGRATIONOPERATIONLOCKTABLE
{
/**
 * Private, so no instance is ever created.
 */
private MIGRATIONOPERATIONLOCKTABLE()
{
}

public static final String TABLE = "MigrationOperationLockTable";

/**
              *ENTITY_ID of the row for which the LOCK is acquired.
              **/
            public static final String ID = "ID";

    /**
     *Index position of the column ID .
     **/
    public static final int ID_IDX = 1;

/**
              *Timestamp at which the LOCK is acquired.
              **/
            public static final String LOCK_TIME = "LOCK_TIME";

    /**
     *Index position of the column LOCK_TIME .
     **/
    public static final int LOCK_TIME_IDX = 2;

}
