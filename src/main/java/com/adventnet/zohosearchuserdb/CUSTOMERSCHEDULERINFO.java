package com.adventnet.zohosearchuserdb;

/**
 * Table used to store the reports export details of a scheduled job.
 */
public final class CUSTOMERSCHEDULERINFO
{
    /**
     * Holds only the table and column names for scheduled export details and is never
     * instantiated. Indices start with JOBID_IDX = 1 and end at REPORTS_REFRESHTOKEN_IDX = 7 in
     * declaration order, so adding or moving a column means renumbering the ones after it. As
     * compile-time constants these values are copied into callers, which must be recompiled when
     * one changes.
     */
    private CUSTOMERSCHEDULERINFO()
    {
    }

    /**
     * Table used to store the reports export details of a scheduled job.
     */
    public static final String TABLE ="CustomerSchedulerInfo";

    /**
     * jobId value.
     */
    public static final String JOBID ="JOBID";
    /**
     * Column Index for JOBID
     */
    public static final int JOBID_IDX = 1;

    /**
     * Reports Database Name value.
     */
    public static final String REPORTS_DATABASE_NAME ="REPORTS_DATABASE_NAME";

    /**
     * Column Index for REPORTS_DATABASE_NAME
     */
    public static final int REPORTS_DATABASE_NAME_IDX = 2;

    /**
     * Reports Email value.
     */
    public static final String REPORTS_EMAIL ="REPORTS_EMAIL";

    /**
     * Column Index for REPORTS_EMAIL
     */
    public static final int REPORTS_EMAIL_IDX = 3;

    /**
     * Reports Authtoken value.
     */
    public static final String REPORTS_AUTHTOKEN ="REPORTS_AUTHTOKEN";

    /**
     * Column Index for REPORTS_AUTHTOKEN
     */
    public static final int REPORTS_AUTHTOKEN_IDX = 4;

    /**
     * Reports ClientId value.
     */
    public static final String REPORTS_CLIENTID ="REPORTS_CLIENTID";

    /**
     * Column Index for REPORTS_CLIENTID
     */
    public static final int REPORTS_CLIENTID_IDX = 5;

    /**
     * Reports Client Secret value.
     */
    public static final String REPORTS_CLIENTSECRET ="REPORTS_CLIENTSECRET";

    /**
     * Column Index for REPORTS_CLIENTSECRET
     */
    public static final int REPORTS_CLIENTSECRET_IDX = 6;

    /**
     * Reports Refresh token value.
     */
    public static final String REPORTS_REFRESHTOKEN ="REPORTS_REFRESHTOKEN";

    /**
     * Column Index for REPORTS_REFRESHTOKEN
     */
    public static final int REPORTS_REFRESHTOKEN_IDX = 7;
}
