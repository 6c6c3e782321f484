/*
 * Names the EnterpriseAppConfig table and its ten columns as string constants, each paired with an
 * int giving its position from ID at 1 to APP_TYPE at 10. Several of the names end in _ENABLED,
 * but only names and positions are defined here, with no types or defaults.
 */
package com.adventnet.enterprisesearch;

final public class ENTERPRISEAPPCONFIG{
    private ENTERPRISEAPPCONFIG(){}
    public static final String TABLE = "EnterpriseAppConfig";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    /**
     * ZIA_ENABLED is at 2 here and also at 2 in ENTERPRISEDSCONFIG, where it follows DS_ID instead
     * of ID.
     */
    public static final String ZIA_ENABLED = "ZIA_ENABLED";
    public static final int ZIA_ENABLED_IDX = 2;

    public static final String CLOUD_ENABLED = "CLOUD_ENABLED";
    public static final int CLOUD_ENABLED_IDX = 3;

    public static final String NO_OF_FACETS_TO_RETRIEVE = "NO_OF_FACETS_TO_RETRIEVE";
    public static final int NO_OF_FACETS_TO_RETRIEVE_IDX = 4;

    public static final String ALL_CLOUD_APPS_ENABLED = "ALL_CLOUD_APPS_ENABLED";
    public static final int ALL_CLOUD_APPS_ENABLED_IDX = 5;

    public static final String APP_ENVIRONMENT = "APP_ENVIRONMENT";
    public static final int APP_ENVIRONMENT_IDX = 6;

    public static final String PARENT_PORTAL_ID = "PARENT_PORTAL_ID";
    public static final int PARENT_PORTAL_ID_IDX = 7;

    public static final String PARENT_SERVICE_ID = "PARENT_SERVICE_ID";
    public static final int PARENT_SERVICE_ID_IDX = 8;

    public static final String FAIL_PROCESS_ENABLED = "FAIL_PROCESS_ENABLED";
    public static final int FAIL_PROCESS_ENABLED_IDX = 9;

    public static final String APP_TYPE = "APP_TYPE";
    public static final int APP_TYPE_IDX = 10;

}
