package com.adventnet.zohosearchuserdb;

/**
 * Table used to store Services configuration(ENABLEDSTATUS) for a particular Accounts
 */
public final class USERSCONFIGSERVICESACCOUNTS
{
    /**
     * Holds only the table and column names and cannot be instantiated or subclassed. Indices
     * follow declaration order from SID_IDX = 1 to SORT_SEQUENCE_IDX = 6, so inserting a column
     * shifts every later index. These are compile-time constants copied into callers, which must
     * be recompiled after a change.
     */
    private USERSCONFIGSERVICESACCOUNTS()
    {
    }

    /**
     * Table used to store Services configuration(ENABLEDSTATUS) for a particular Accounts
     */
    public static final String TABLE ="UsersConfigServicesAccounts";

    /**
     * Foreign key of Users table value.
     */
    public static final String SID ="SID";
    /**
     * Column Index for SID
     */
    public static final int SID_IDX = 1;

    /**
     * primary key of UsersConfigServices table value.
     */
    public static final String ID ="ID";

    /**
     * Column Index for ID
     */
    public static final int ID_IDX = 2;

    /**
     * Primary key of ServicesInfo table value.
     */
    public static final String SERVICE_ID ="SERVICE_ID";

    /**
     * Column Index for SERVICE_ID
     */
    public static final int SERVICE_ID_IDX = 3;

    /**
     * Primary key of ServicesAccounts table value.
     */
    public static final String ACCOUNT_ID ="ACCOUNT_ID";

    /**
     * Column Index for ACCOUNT_ID
     */
    public static final int ACCOUNT_ID_IDX = 4;

    /**
     * Indicates the service state for a particular account value.
     */
    public static final String ENABLED ="ENABLED";

    /**
     * Column Index for ENABLED
     */
    public static final int ENABLED_IDX = 5;

    /**
     * sort sequence value.
     */
    public static final String SORT_SEQUENCE ="SORT_SEQUENCE";

    /**
     * Column Index for SORT_SEQUENCE
     */
    public static final int SORT_SEQUENCE_IDX = 6;
}
