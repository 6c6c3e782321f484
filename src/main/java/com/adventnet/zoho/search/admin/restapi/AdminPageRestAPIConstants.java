/*
 * String constants shared by the admin page REST handlers. They cover request parameter names,
 * action names, JSON keys, response messages, and string codes for queues and change types.
 * AdminPageRestAPICommonMethods reads the user parameter names, the JSON keys and the
 * unauthenticated message from here.
 */
package com.adventnet.zoho.search.admin.restapi;

/**
 * AdminPage REST API constants that are common for all the handlers
 */
public class AdminPageRestAPIConstants {

    /**
     * Queue codes are kept as strings. CRAWLING, INDEXING and DR_INDEXING below hold the display
     * names for these queues.
     */
    public static final String CRAWLING_QUEUE = "1";
    public static final String INDEXING_QUEUE = "2";
    public static final String DR_INDEXING_QUEUE = "3";

    /**
     * getUserObj checks these parameter names first; when present, their values replace the
     * current IAM user's ID, role and mail.
     */
    public static final String USER_ID = "userId";
    public static final String USER_ROLE = "userRole";
    public static final String IAM_USER_MAIL_ID = "userMailId";

    public static final String GET_SERVICES_DETAILS = "getServicesDetails";
    public static final String GET_USER_DC_ACCESS_DETAILS = "getUserDCAccessDetails";
    /**
     * The value equals the name of the isUserSearchAdmin method, though that method does not read
     * this constant.
     */
    public static final String GET_USER_IS_SEARCH_ADMIN = "isUserSearchAdmin";
    public static final String GET_SERVICES_QUEUE_DETAILS = "getServicesQueueDetails";
    public static final String GET_SERVICES_QUEUE_COUNT_DETAILS = "getServicesQueueCountDetails";
    public static final String GET_SPECIFIC_SERVICE_QUEUE_COUNT_DETAILS = "getSpecificServiceQueueCountDetails";

    public static final String INVALID_PARAM_VALUE_PASSED_IN_REQUEST = "Invalid param value passed!";
    public static final String UNKNOWN_ACTION_GIVEN_IN_REQUEST = "Unknown action passed in request!";

    /**
     * IS_SEARCH_ADMIN, RESULT_OBJ and SUCCESS are the keys isUserSearchAdminResponseObj writes.
     * RESPONSE has the same value as the literal key used by handleErrorResponseObj.
     */
    public static final String IS_SEARCH_ADMIN = "isSearchAdmin";
    public static final String METHOD_TYPE_GET = "GET";
    public static final String RESULT_OBJ = "resultObj";
    public static final String SUCCESS = "success";
    public static final String RESPONSE = "response";
    public static final String PARAMS_GIVEN = "paramsGiven";

    public static final String CHANGES_COUNT = "changesCount";
    public static final String QUEUE_STATUS = "queueStatus";
    public static final String QUEUE_STAGE = "queueStage";

    public static final String CRAWLING = "Crawling";
    public static final String INDEXING = "Indexing";
    public static final String DR_INDEXING = "DR-Indexing";

    public static final String DR2_INDEXING = "DR2-Indexing";

    public static final String ZODOOR_MAIL_ID = "zodoorEmail";
    public static final String IS_META_SERVICE = "isMetaService";

    public static final String INTER_DC_DIGEST = "interDCDigest";
    public static final String DC = "DC";
    public static final String INTER_DC_CALL = "interDC";
    public static final String INTER_DC_OPERATION = "interDCOperation";

    /**
     * These two pairs and NO_CHANGES_IN_QUEUE reuse the strings "0" and "1", so a compared value
     * alone cannot show which constant was meant.
     */
    public static final String CONTAINS_INDEXING_CHANGES = "0";
    public static final String CONTAINS_DR_INDEXING_CHANGES = "1";

    public static final String GET_INDEXING_CHANGES = "0";
    public static final String GET_DR_INDEXING_CHANGES = "1";

    public static final String ADMIN_MOBILE_API_CALLS_BLOCKED = "Admin Mobile API calls blocked";
    public static final String US = "US";

    public static final String INVALID_DC_GIVEN = "User does not have access to the given DC!";

    public static final String COMMON_EXCEPTION = "Exception occurred while processing request!";

    public static final String IS_API_CALLS_BLOCKED = "is-admin-mobile-api-calls-blocked-from-server";
    public static final String UNKNOWN_ACTION = "Unknown action";

    /**
     * Used as the message of the 403 body from handleUnAuthenticatedUsersCalls, which covers both
     * a wrong role and a zuid rejected by the access check.
     */
    public static final String NOT_AN_SEARCH_ADMIN_REQUEST = "Unauthenticated user request";

    public static final String NO_CHANGES_IN_QUEUE = "0";

    public static final String FALSE = "false";

    public static final String ADMIN_PAGE_REST_API_DC_MARKING = "admin-page-rest-api-dc-marking";
    public static final String NOT_US_DC_CANNOT_ALLOW_INTER_DC_COMMUNICATION = "Only US DC has interDC communication access";
    public static final String PERMITTED_DC_LIST_FOR_USER = "permittedDCsList";

    /**
     * The trailing space means that appending a value directly leaves it separated from the
     * prefix.
     */
    public static final String SYSTEM_AUTH = "SystemAuth ";
    public static final String ZS_AUTHORIZATION = "ZS-SystemAuthorization";

}
