package com.adventnet.zohosearchuserdb;

/**
 * Table used to store the modules configuration of a user.
 */
public final class USERSCONFIGACCOUNTSMODULES
{
    /**
     * Constant holder only, never instantiated. Indices run from SID_IDX = 1 to SORT_SEQUENCE_IDX
     * = 3 in declaration order, while SORT_SEQUENCE is at 6 in USERSCONFIGSERVICESACCOUNTS.
     */
    private USERSCONFIGACCOUNTSMODULES()
    {
    }

    /**
     * Table used to store the modules configuration of a user.
     */
    public static final String TABLE ="UsersConfigAccountsModules";

    /**
     * Foreign key of Users table value.
     */
    public static final String SID ="SID";
    /**
     * Column Index for SID
     */
    public static final int SID_IDX = 1;

    /**
     * Indicates the Module name value.
     */
    public static final String MODULE_NAME ="MODULE_NAME";

    /**
     * Column Index for MODULE_NAME
     */
    public static final int MODULE_NAME_IDX = 2;

    /**
     * sort sequence value.
     */
    public static final String SORT_SEQUENCE ="SORT_SEQUENCE";

    /**
     * Column Index for SORT_SEQUENCE
     */
    public static final int SORT_SEQUENCE_IDX = 3;
}
