/*
 * Holds request path constants for many product APIs, grouped by name prefix, plus nested classes
 * for header names and values. Some values are complete paths and others are fragments meant to be
 * joined. Those ending in a slash take a following segment without another separator, while
 * fragments such as PROJECTS_FIELDS_API begin with a slash and carry no product prefix. Every
 * field is a compile-time constant, so other classes inline the value and must be recompiled when
 * one changes.
 */
package com.adventnet.zoho.search.util;

public class APIURLsUtil {

	/**
	 * The CRM version differs per constant, not per product: most paths use v5, fields also has a
	 * v7 variant, internal paths use v2, and change-owner uses v3.
	 */
	public static final String CRM_ORGANIZATIONS_API = "/crm/v5/organizations";
	public static final String CRM_MODULES_API = "/crm/v5/settings/modules";
	public static final String CRM_FIELDS_API = "/crm/v5/settings/fields";
	public static final String CRM_FIELDS_API_V7 = "/crm/v7/settings/fields";
	public static final String CRM_LAYOUTS_API = "/crm/v5/settings/layouts";
	public static final String CRM_INTERNAL_DEFAULT = "/crm/v2";
	public static final String CRM_INTERNAL_USERS = "/crm/v2/users";
	public static final String CRM_INTERNAL_SEARCH = "/crm/v2/__internal/search";
	/**
	 * Ends with a slash while CHANGE_OWNER_API_PATH starts with one, so "/crm/v3/" + "m" +
	 * "/actions/change_owner" gives "/crm/v3/m/actions/change_owner".
	 */
	public static final String CRM_CHANGE_OWNER_API_VERSION = "/crm/v3/";
	public static final String CHANGE_OWNER_API_PATH = "/actions/change_owner";

	public static final String RECRUIT_ORGANIZATIONS_API = "/recruit/v2/organizations";
	public static final String RECRUIT_MODULES_API = "/recruit/v2/settings/modules";
	/**
	 * Only the fields path uses v2.1; the other Recruit paths use v2.
	 */
	public static final String RECRUIT_FIELDS_API = "/recruit/v2.1/settings/fields";
	public static final String RECRUIT_CHANGEOWNERPERMISSION_API = "/recruit/v2/settings/users/check_permission";
	public static final String RECRUIT_DEFAULT = "/recruit/v2";
	public static final String RECRUIT_USERS = "/recruit/v2/users";
	public static final String RECRUIT_SEARCH_API = "/recruit/v2/__internal/search";
	public static final String RECRUIT_MODULE_FIELDS_TAGS = "/recruit/v2/settings/tags";

	/**
	 * Connect paths mix two roots, /pulse/api and /pulse/nativeapi, so the root has to be checked
	 * per constant.
	 */
	public static final String CONNECT_INTERNAL_NETWORKS_API = "/pulse/api/allScopes";
	public static final String CONNECT_INTERNAL_GET_MODULE_API = "/pulse/nativeapi/scopeApps";
	public static final String CONNECT_INTERNAL_SEARCHALL_API = "/pulse/api/searchAll";
	public static final String CONNECT_INTERNAL_CALLOUT_STREAMS_API = "/pulse/api/streams";
	public static final String CONNECT_INTERNAL_CALLOUT_FORUMS_API = "/pulse/api/singleBlog";
	public static final String CONNECT_INTERNAL_GROUPS_FEEDS_API = "/pulse/api/userGroups";
	public static final String CONNECT_INTERNAL_CATEGORY_BLOGS_API = "/pulse/api/blogCategories";
	public static final String CONNECT_INTERNAL_BOARDS_TASK_API = "/pulse/nativeapi/userBoards";
	public static final String CONNECT_SUMMARY_API = "/pulse/api/postSummary";

	public static final String LEARN_INTERNAL_HUB_API = "/learn/api/v1/hubs";
	public static final String LEARN_INTERNAL_SEARCH_API = "/learn/api/v1/portal";
	public static final String LEARN_INTERNAL_SPACE_MANUAL_API = "/learn/api/v2/portal";
	public static final String LEARN_INTERNAL_CALLOUT_API = "/learn/api";

	public static final String PEOPLE_GLOBAL_PERMISSION = "/people/api/getGlobalPermissions";
	/**
	 * Starts at /api rather than /people, as do PEOPLE_ORGANISATIONS_API through
	 * PEOPLE_DEPT_MAIL_BY_ID. PEOPLE_DEPT_MAIL_BY_ID equals PEOPLE_INTERNAL_DEPARTMENT without the
	 * /people prefix.
	 */
	public static final String PEOPLE_INTERNAL_AVAILABILITY = "/api/attendance/v2/getUserAvailability";
	public static final String PEOPLE_INTERNAL_DEPARTMENT = "/people/api/forms/department/getAllRecords";
	public static final String PEOPLE_ORGANISATIONS_API = "/api/getOrganisations";
	public static final String PEOPLE_PROFILE_DETAILS = "/api/profiledetails";
	public static final String PEOPLE_EMP_DETAILS = "/api/searchbyzuids";
	public static final String PEOPLE_EMP_DETAILS_BY_ERECNO = "/api/searchbyerecNos";
	public static final String PEOPLE_DEPT_MAIL_BY_ID = "/api/forms/department/getAllRecords";

	/**
	 * Only CLIQ_CHANNELS_LIST is written out in full, as CLIQ_API_VERSION plus "/channels". The
	 * other Cliq entries are bare segments with a leading slash and no version.
	 */
	public static final String CLIQ_CHANNELS_LIST = "/api/v2/channels";
	public static final String CLIQ_API_VERSION = "/api/v2";
	public static final String CLIQ_BUDDIES_PATH = "/buddies";
	public static final String CLIQ_USERS_PATH = "/users";
	public static final String CLIQ_SEND_MESSAGE_PATH = "/message";
	public static final String CLIQ_GET_PERMISSIONS_PATH = "/permissions";

	public static final String MAIL_INTERNAL_DETAILS = "/mail/MailDetailsAPI";
	public static final String MAIL_INTERNAL_ATTACHMENT = "/api/attachments/search";
	public static final String MAIL_INTERNAL_SEARCH = "/mail/MailSearchDetailsAPI";
	/**
	 * Holds the same string as MAIL_LABEL_API, but the two are separate constants, so editing one
	 * leaves the other unchanged.
	 */
	public static final String MAIL_INTERNAL_LABEL = "/mail/MailLabelAPI";
	public static final String MAIL_INTERNAL_FOLDER = "/mail/MailFolderDetailsAPI";
	public static final String MAIL_INTERNAL_ACCOUNT = "/mail/MailAccountDetailsAPI";
	public static final String MAIL_INTERNAL_STORE = "/mail/MailStoreDetailsAPI";
	public static final String MAIL_ACCOUNT_DETAILS = "/api/v1/accounts";
	public static final String MAIL_ACTION_API = "/mail/MailAPI";
	public static final String MAIL_LABEL_API = "/mail/MailLabelAPI";

	/**
	 * Streams paths end in .do and have no version segment.
	 */
	public static final String STREAMS_STREAMSAPI_DOT_DO = "/zm/StreamAPI.do";
	public static final String STREAMS_POSTAPI_DO = "/zm/PostAPI.do";
	
	/**
	 * Most Support paths sit under /api/v1, while the portal knowledge-base and community paths
	 * sit under /portal/api.
	 */
	public static final String SUPPORT_INTERNAL_CALLOUT = "/api/v1/tickets";	
	public static final String SUPPORT_INTERNAL_SEARCH_USERID_API = "/api/v1/searchInteg/zuidsToUserids";
	public static final String SUPPORT_MODULE_PERMISSION_REST_API = "/api/v1/searchInteg/myPermissions";
	/**
	 * Same string as FINANCESUIT_INTERNAL_ORG_API.
	 */
	public static final String SUPPORT_PORTALS_REST_API = "/api/v1/organizations";
	public static final String SUPPORT_MYINFO = "/api/v1/myinfo";
	public static final String SUPPORT_PROFILE_INFO = "/api/v1/myProfile";
	public static final String SUPPORT_AGENTS_REST_API = "/api/v1/agents";
	public static final String SUPPORT_PRIVATE_DATA_REST_API = "/api/v1/dataSharingRules";
	public static final String SUPPORT_AGENT_BY_IDS_REST_API ="/api/v1/agentsByIds";
	public static final String SUPPORT_AGENTS_LAYOUT_API = "/api/v1/layouts";
	public static final String SUPPORT_PORTALS_KB_ARTICLES_API = "/portal/api/kbArticles";
	public static final String SUPPORT_PORTALS_KB_ROOT_CATEGORIES_API ="/portal/api/kbRootCategories";
	public static final String SUPPORT_PORTALS_COMMUNITY_ROOT_CATEGORIES_API = "/portal/api/communityCategory";
	public static final String SUPPORT_PORTALS_COMMUNITY_PAGES_API ="/portal/api/communityTopics";
	public static final String SUPPORT_MODULES_API  = "/api/v1/myAccessibleModules";
	public static final String SUPPORT_EVENT_MODULE_API = "/api/v1/events";
	public static final String SUPPORT_MODULE_FIELDS_API = "/api/v1/organizationFields";
	public static final String SUPPORT_CONFIRMED_AGENTS_SYNC_API = "/api/v1/confirmedAgents/sync";
	public static final String SUPPORT_INTERNAL_FIELDS_API = "/api/v1/searchInteg/searchableFields";	
	public static final String SUPPORT_LAYOUT_FORM_API = "/api/v1/myForm";
	public static final String SUPPORT_DEPARTMENTS_API ="/api/v1/departments";
	public static final String SUPPORT_ACCESSIBLE_GCPORTALS_API = "/api/v1/zohogc";
	public static final String SUPPORT_ACCESSIBLE_FLOWS_IN_GCPORTAL_API = "/api/v1/gc/guides";
	
	
	/**
	 * REPORTS_PREVIEW_API and REPORTS_WORKSPACE_API end in a slash and every REPORTS_*_PATH
	 * fragment starts with one. Joining a fragment straight onto a base with no id in between
	 * would therefore give a double slash, as in "/restapi/v2/workspaces//views/".
	 */
	public static final String REPORTS_PREVIEW_API = "/restapi/v2/views/";
	public static final String REPORTS_ZRAUTHKEY_API = "/integapi";
	public static final String REPORTS_WORKSPACE_API = "/restapi/v2/workspaces/";
	public static final String REPORTS_VIEW_API_PATH = "/views/";
	public static final String REPORTS_SHARE_API_PATH = "/share";
	public static final String REPORTS_DATA_API_PATH = "/data";
	public static final String REPORTS_FAVORITE_API_PATH = "/favorite";
	/**
	 * Extends REPORTS_SHARE_API_PATH with "/mypermissions".
	 */
	public static final String REPORTS_PERMISSION_API_PATH = "/share/mypermissions";
	/**
	 * CREATOR_CUSTOM_APPS_LIST_API sits under /pulse/api like the Connect paths, while the other
	 * two Creator paths are under /api/v2. CREATOR_FORMSVIEWS_API has the same value as
	 * CLIQ_API_VERSION.
	 */
	public static final String CREATOR_ALL_APPS_LIST_API = "/api/v2/applications";
	public static final String CREATOR_CUSTOM_APPS_LIST_API = "/pulse/api/orgCustomAppsForSearch";
	public static final String CREATOR_FORMSVIEWS_API = "/api/v2";

	/**
	 * The FINANCESUIT and BOOKS groups differ only in the version segment, v1 versus v3.
	 */
	public static final String FINANCESUIT_INTERNAL_ORG_API = "/api/v1/organizations";
	public static final String FINANCESUIT_INTERNAL_MODULES_API = "/api/v1/onesearch/allowedmodules";
	public static final String FINANCESUIT_INTERNAL_ALLMODULES = "/api/v1/multimodule/search";

	/**
	 * Inventory callout paths use v1; the unprefixed callout paths below use the same resource
	 * names under v3 and add estimates and recurring invoices.
	 */
	public static final String INVENTORY_ITEMS_CALLOUT_API = "/api/v1/items";
	public static final String INVENTORY_CONTACTS_CALLOUT_API = "/api/v1/contacts";
	public static final String INVENTORY_INVOICES_CALLOUT_API = "/api/v1/invoices";
	public static final String INVENTORY_CREDITNOTES_CALLOUT_API = "/api/v1/creditnotes";
	public static final String INVENTORY_PAYMENTS_CALLOUT_API = "/api/v1/customerpayments";

	public static final String BOOKS_INTERNAL_ORG_API = "/api/v3/organizations";
	public static final String BOOKS_INTERNAL_MODULES_API = "/api/v3/onesearch/allowedmodules";
	public static final String BOOKS_INTERNAL_ALLMODULES = "/api/v3/multimodule/search";

	public static final String ITEMS_CALLOUT_API = "/api/v3/items";
	public static final String CONTACTS_CALLOUT_API = "/api/v3/contacts";
	public static final String INVOICES_CALLOUT_API = "/api/v3/invoices";
	public static final String ESTIMATES_CALLOUT_API = "/api/v3/estimates";
	public static final String CREDITNOTES_CALLOUT_API = "/api/v3/creditnotes";
	public static final String PAYMENTS_CALLOUT_API = "/api/v3/customerpayments";
	public static final String RECURRING_CALLOUT_API = "/api/v3/recurringinvoices";

	/**
	 * Shares its value with SALESIQ_PORTALS_API. Campaigns paths mix /api/v2, /api/v1.1 and
	 * unversioned /api.
	 */
	public static final String CAMPAIGNS_PORTAL_API = "/api/v2/portals";
	public static final String CAMPAIGNS_MODULE_API = "/api/v2/getModules";
	public static final String CAMPAIGNS_LISTVIEW_CAMPAIGNS_API = "/api/recentcampaigns";
	public static final String CAMPAIGNS_LISTVIEW_CONTACT_API = "/api/v2/contacts";
	public static final String CAMPAIGNS_LISTVIEW_LIST_API = "/api/getmailinglists";
	public static final String CAMPAIGNS_SEARCH_API = "/api/search";
	public static final String CAMPAIGNS_CALLOUT_CAMPAIGNS_API = "/api/getcampaigndetails";
	public static final String CAMPAIGNS_CALLOUT_CONTACT_API = "/api/v1.1/getContactDetails";	
	public static final String CAMPAIGNS_CALLOUT_LIST_API = "/api/getlistadvanceddetails";

	/**
	 * Both base paths end in a slash, so if joined, "/api/v1/labels/" + "L1" +
	 * WORKDRIVE_ADD_LABELS_API gives "/api/v1/labels/L1/relationships/files".
	 */
	public static final String WORKDRIVE_ALL_FILES_LIST_API = "/api/v1/files/";
	public static final String WORKDRIVE_LABELS_API = "/api/v1/labels/";
	public static final String WORKDRIVE_ADD_LABELS_API = "/relationships/files";
	public static final String WORKDRIVE_FULL_PERMISSION =  "/api/v1/searchpermissions";

	/**
	 * The search path is the default path plus "/search/v2".
	 */
	public static final String CALENDAR_MAIL_SEARCH_API_V2 = "/api/v1/calendars/search/v2";
	public static final String CALENDAR_MAIL_INTERNAL_DEFAULT_API = "/api/v1/calendars";

	public static final String NOTEBOOK_RESOURCESID_API = "/api/v1/webrequest/resources";
	public static final String NOTEBOOK_TAGSEARCH_API = "/api/v1/tags";

	/**
	 * Shares its value with SDPOD_PORTALS_API.
	 */
	public static final String PROJECTS_PORTALS_API_PORTALS = "/api/v3/portals";
	public static final String PROJECTS_NLP_FIELDS_API_PORTALS = "/ziasearch/fields";
	/**
	 * Ends in "/portal/" so an id can follow directly, and the settings and users fragments start
	 * with a slash: "/api/v3/portal/" + "7" + "/settings/fields" gives
	 * "/api/v3/portal/7/settings/fields".
	 */
	public static final String PROJECTS_V3_REST_API = "/api/v3/portal/";
	public static final String PROJECTS_FIELDS_API = "/settings/fields";
	public static final String PROJECTS_FIELD_PERMISSIONS_API = "/users/me/fields/permissions";
	public static final String PROJECTS_OPTIONS_API = "/settings/options";
	public static final String PROJECTS_MODULES_API = "/settings/modules";
	public static final String PROJECTS_LAYOUTS_API = "/settings/layouts";
	public static final String PROJECTS_V1_REST_API = "/restapi/portal";
	public static final String PROJECTS_PORTAL_DETAILS_API = "/ziasearch/permission";
	public static final String PROJECTS_SEARCH_API = "/ziasearch/search";
	public static final String PROJECTS_REST_API = "/restapi";
	
	public static final String SALESIQ_PORTALS_API = "/api/v2/portals";
	public static final String SALESIQ_SEARCH_API = "/api/v2/ziasearch";
	/**
	 * Extends SALESIQ_SEARCH_API with "/criteriafields".
	 */
	public static final String SALESIQ_FIELDS_API = "/api/v2/ziasearch/criteriafields";
	public static final String SDPOD_PORTALS_API = "/api/v3/portals";
	public static final String SDPOD_WHOAMI_API = "/api/v3/users/_whoami";
	public static final String SDPOD_FIELDS_API = "/zsearch";
	
	/**
	 * SPRINTS_PORTALS_API uses "teams" and SPRINTS_COMMON_API uses "team". All four Sprints values
	 * end in a slash, so a segment appended directly needs no separator.
	 */
	public static final String SPRINTS_PORTALS_API = "/zsapi/teams/";
	public static final String SPRINTS_COMMON_API = "/zsapi/team/";
	public static final String SPRINTS_MODULES_API = "/settings/customization/modules/";
	public static final String SPRINTS_PROJECTS_API = "/projects/";
	
	/**
	 * Nested only to give the header value a namespace, read as
	 * APIURLsUtil.REPORTSKeys.REPORTS_HEADER_VALUE.
	 */
	public static final class REPORTSKeys {
		public static final String REPORTS_HEADER_VALUE = "zohosearch";
	}
	
	/**
	 * X_ZOHO_SERVICE_HEADER is the header name; the two values differ only by the "/zia-search"
	 * suffix.
	 */
	public static final class COMMONKeys {
		public static final String X_ZOHO_SERVICE_HEADER = "X-ZOHO-SERVICE";
		public static final String X_ZOHO_SERVICE_HEADER_VALUE = "search";
		public static final String X_ZOHO_SERVICE_SEARCH_HEADER_VALUE = "search/zia-search";
	}
	
}
