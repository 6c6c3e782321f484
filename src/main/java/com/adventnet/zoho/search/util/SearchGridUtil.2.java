package com.adventnet.zoho.search.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.BulkUserAPI;
import com.adventnet.iam.ContactAPI;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupAPI;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgAPI;
import com.adventnet.iam.ServiceAPI;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAPI;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.UserContact;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.zoho.search.changecollector.ChangeCollector;
import com.adventnet.zoho.search.index.CleanUpLockUtil;
import com.adventnet.zoho.search.index.IndexHelper;
import com.google.common.cache.Cache;
import com.zoho.accounts.AccountsUtil;
import com.zoho.conf.Configuration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class SearchGridUtil {

    private static final Logger LOGGER = Logger.getLogger(SearchGridUtil.class.getName());
    private static HashMap extraQueryVsDefaultFieldsMap;
    private static ArrayList fileFormatSupportedList;
    private static ArrayList specialCategCriteriaList;
    private static HashMap serviceVsFieldsMap;
    public static String offlineChangesLimit;
    private static Cache<String, String> sgCache;

    /**
     * Restart cleanup in two independent blocks, so a failure in the first group still lets the
     * second run. Within one block, the first failing call skips the rest of that block. Throwable
     * is caught so startup continues.
     */
    public static void cleanupRedisLocks() {
        try {
            CleanUpLockUtil.cleanUpIndexLockTableAfterRestart("index_lock_table");
            CleanUpLockUtil.cleanUpIndexLockTableAfterRestart("delta_index_lock_table");
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, "Exception while cleaning up IndexLockTable while server restart", t);
        }

        try {
            CleanUpLockUtil.cleanUpIndexOperationLockTableAfterRestart();
            CleanUpLockUtil.cleanUpDeltaIndexOperationLockTableAfterRestart();
            CleanUpLockUtil.cleanUpOfflineOperationLockTableAfterRestart();
            CleanUpLockUtil.cleanUpOverloadMigrateLockTableAfterRestart();
            CleanUpLockUtil.cleanUpOfflineLockTableAfterRestart();
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, "Exception while cleaning up IndexOperationLockTable while server restart", t);
        }
    }

    public static void syncFieldConfigCacheToRedis() {
        try {
            SyncFieldConfigToRedisAndDFS syncFieldConfigToRedisAndDFS = new SyncFieldConfigToRedisAndDFS();
            syncFieldConfigToRedisAndDFS.syncFieldConfigToRedis();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while loading field config to redis", e);
        }
    }

    
    /**
     * Passes the field offlineChangesLimit as the configuration name, with 500000 as the default.
     * A stored value that is not a whole number makes parseLong throw NumberFormatException.
     */
    public static long getofflineChangesLimit() {
        return Long.parseLong(getConfValue(offlineChangesLimit, "500000"));
    }   

    /**
     * cleanup runs first so that the loaders below start from empty state. The four fields are
     * replaced only after the service, API key and alternate URL loading succeeds; an exception
     * there leaves them unassigned.
     */
    public static void loadConfig() throws Exception {
        cleanup();
        loadServicesConf();
        readAPIKeyVsServices();
        readFromAPIKeyXMLAndLoadToDB();
        loadAlternateURLMap();

        serviceVsFieldsMap = getFieldsForServicesFromDB();
        fileFormatSupportedList = getFileFormatsFromDB();
        specialCategCriteriaList = getSpecialCategCriteriaFromDB();
        extraQueryVsDefaultFieldsMap = getExtraQueryAndDefaultFieldsFromDB();

        LOGGER.log(Level.FINER, "fileFormatSupportedList is ::: {0}\n\n"
                + " specialCategCriteriaList is ::: {1}\n\n"
                + " extraQueryVsDefaultFieldsMap is ::: {2}", new Object[]{fileFormatSupportedList, specialCategCriteriaList, extraQueryVsDefaultFieldsMap});

    }

    /**
     * Compiles the pattern on every call. The first character must be a word character. The domain
     * must end in a 2 to 22 letter label followed by at most two 2-letter labels, so "host.co.uk"
     * matches as a domain ending. A null input throws NullPointerException from matcher.
     */
    public static boolean isEmailPattern(String inputStr) {
        Pattern EMAIL_PATTERN = Pattern.compile("^[\\w]([\\w\\-\\.\\+\\'\\/]*)@([\\w\\-\\.]*)(\\.[a-zA-Z]{2,22}(\\.[a-zA-Z]{2}){0,2})$");
        if (EMAIL_PATTERN.matcher(inputStr).matches()) {
            return true;
        }
        return false;

    }

    public static String getSearchSystemProperty(String key) {
        return AppResourcesProperties.getProperty(key);
    }

    public static String getSearchSystemProperty(String key, String defaultValue) {
        return AppResourcesProperties.getProperty(key, defaultValue);
    }

    private static IAMProxy getProxy() throws Exception {
        IAMProxy proxy = IAMProxy.getInstance();
        return proxy;
    }

    public static AppAccountVOAPI getAppAccAPI() throws Exception {
        IAMProxy proxy = getProxy();
        return proxy.getAppAccountVOAPI();
    }

    public static ContactAPI getContactApi() throws Exception {
        IAMProxy proxy = getProxy();
        return proxy.getContactAPI();
    }

    public static List<UserAccount> getUserAccessedServices(long zuid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting User Accessed services for zuid : {0}", zuid);
        IAMProxy proxy = getProxy();
        UserAPI uapi = proxy.getUserAPI();
        List<UserAccount> userAccountsList = uapi.getUsedAccounts(zuid);
        return userAccountsList;
    }

    public static List<Long> getPersonalGroups(long zuid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting personal groups from IAM for zuid : {0}", zuid);
        IAMProxy proxy = getProxy();
        UserAPI uapi = proxy.getUserAPI();
        List<Long> groups = uapi.getPersonalGroupIds(zuid);
        return groups;
    }

    /**
     * A null list gives an empty list. Entries are boxed Integer service ids in the input order,
     * with duplicates kept.
     */
    public static ArrayList getUserAccessedServiceIds(List<UserAccount> usedAccList) throws Exception {
        ArrayList serviceIdsList = new ArrayList();

        if (usedAccList != null) {
            for (UserAccount uacc : usedAccList) {
                int serviceId = uacc.getServiceId();
                serviceIdsList.add(serviceId);
            }
        }

        return serviceIdsList;

    }

    public static List<Long> getOrgGroups(long zuid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting org groups from IAM for zuid : {0}", zuid);
        IAMProxy proxy = getProxy();
        UserAPI uapi = proxy.getUserAPI();
        List<Long> groups = uapi.getOrgGroupIds(zuid);
        return groups;
    }

    public static List<Long> getUserGroups(long zuid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting user groups from IAM for zuid : {0}", zuid);
        IAMProxy proxy = getProxy();
        UserAPI uapi = proxy.getUserAPI();
        List<Long> groups = uapi.getUserGroupIds(zuid);
        return groups;
    }

    public static String getGroupName(long zgid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting group name for IAM for zgid : {0}", zgid);
        IAMProxy proxy = getProxy();
        GroupAPI gapi = proxy.getGroupAPI();
        Group g = gapi.getGroup(zgid);
        return g.getGroupName();
    }

    public static boolean isGroupMember(long zgid, long zuid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting group name for IAM for zgid : {0}", zgid);
        IAMProxy proxy = getProxy();
        GroupAPI gapi = proxy.getGroupAPI();
        boolean isGroupMember = gapi.isGroupMember(zgid, zuid);
        return isGroupMember;

    }

    /**
     * Returns -1 when no user matches the name.
     */
    public static long getZUID(String userName) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting zuid from IAM for user name : {0}", userName);
        IAMProxy proxy = getProxy();
        UserAPI userAPI = proxy.getUserAPI();
        User user = userAPI.getUser(userName);
        if (user != null) {
            long zuid = user.getZUID();
            return zuid;
        }
        return -1L;
    }

    /**
     * Null input gives an empty set. Duplicates collapse, so {5, 5, 7} becomes {"5", "7"}. A null
     * element throws NullPointerException when it is unboxed.
     */
    public static HashSet<String> convertLongArrayToHashSetLoop(Long[] longArray) {
        if (longArray == null) {
            return new HashSet<String>();
        }
        HashSet<String> longHashSet = new HashSet<>();
        for (long value : longArray) {
            longHashSet.add("" + value);
        }
        return longHashSet;
    }

    /**
     * Results come from the map's values, so their order need not follow the input, and ids with
     * no user are simply absent. A null map gives an empty list.
     */
    public static List<User> getUsers(Long[] zuids) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting user data from IAM for zuid's {0}", zuids);
        IAMProxy proxy = getProxy();
        BulkUserAPI bulkUserAPI = proxy.getBulkUserAPI();
        HashSet<String> zuidsSet = convertLongArrayToHashSetLoop(zuids);
        Map<String, User> users = bulkUserAPI.getUsers(zuidsSet);
        if (users != null) {
            return new ArrayList<>(users.values());
        } else {
            return new ArrayList<>();
        }
    }

    public static List<User> getUsers(String[] userNames) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting user data from IAM for usernames : {0}", userNames);
        IAMProxy proxy = getProxy();
        UserAPI userAPI = proxy.getUserAPI();
        List<User> users = userAPI.getUsers(userNames);
        return users;
    }

    /**
     * Returns -1 when IAM has no user for the zuid. isOrgUser and the isXInGivenOrg checks rely on
     * this sentinel. The log below runs only in that case.
     */
    public static long getZOIDForUser(long zuid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting zoid for user from IAM for zuid : {0}", zuid);
        User user = getUser(zuid);
        if (user != null) {
            return user.getZOID();
        }
        LOGGER.log(Level.FINER, "IAMCALL - user object obtained for getZOIDForUser is : {0}for userzuid :{1}", new Object[]{user, zuid});
        return -1L;
    }    

    public static Org getOrgForZOID(long zoid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting org for zoid from IAM for zoid : {0}", zoid);
        IAMProxy proxy = getProxy();
        OrgAPI orgAPI = proxy.getOrgAPI();
        return orgAPI.getOrg(zoid);
    }

    /**
     * Returns "" rather than null when no user is found.
     */
    public static String getPrimaryEmailForUser(long zuid) throws Exception {

        LOGGER.log(Level.FINER, "IAMCALL -  getting primary email for user from IAM for zuid : {0}", zuid);
        IAMProxy proxy = getProxy();
        UserAPI userAPI = proxy.getUserAPI();
        User user = userAPI.getUser(zuid);
        String emailId = "";
        if (user != null) {
            emailId = user.getPrimaryEmail();
        } else {
            LOGGER.log(Level.FINER, "IAMCALL - user object not obtained for getPrimaryEmailForUser for zuid :{0}", zuid);
        }
        return emailId;

    }

    public static String getUserForZUID(long zuid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting user name from IAM for zuid : {0}", zuid);
        IAMProxy proxy = getProxy();
        UserAPI userAPI = proxy.getUserAPI();
        return userAPI.getUser(zuid).getLoginName();
    }

    /**
     * Returns "" for null, blank, no '@', or '@' as the first character. Otherwise returns the
     * text before the first '@'; with '@' at index 3, that is the first three characters.
     */
    public static String getEmailPrefix(String email) {
        if (email == null || email.isBlank()) {
            return "";
        }
        int atIndex = email.indexOf('@');
        if (atIndex <= 0) {
            return "";
        }
        return email.substring(0, atIndex);
    }   

    /**
     * The service id comes from the "service.name" property. Role ids are stored comma-joined, so
     * "1,2" yields ["1", "2"] and an empty string yields [""].
     */
    public static String[] getRolesIdsForUser(long zuid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting user Roles from IAM for zuid : {0}", zuid);
        IAMProxy proxy = getProxy();
        UserAPI userAPI = proxy.getUserAPI();
        ServiceAPI serviceAPI = getServiceAPI();
        String serviceName = AppResourcesProperties.getProperty("service.name");
        int serviceId = serviceAPI.getService(serviceName).getServiceId();
        UserAccount ua = userAPI.getAccount(zuid, serviceId);
        return ua.getRoleIds().split(",");
    }

    public static ServiceAPI getServiceAPI() throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting Service API from IAM");
        IAMProxy proxy = getProxy();
        return proxy.getServiceAPI();

    }

    public static String getFullNameForZUID(long zuid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting user name from IAM for zuid : {0}", zuid);
        IAMProxy proxy = getProxy();
        UserAPI userAPI = proxy.getUserAPI();
        User user = userAPI.getUser(zuid);
        return getFullNameForUser(user);
    }

    /**
     * Joins with a single space when both parts are present. Only null counts as missing, so an
     * empty first name gives a leading space. Returns null when both are null.
     */
    public static String getFullNameForUser(User user) throws Exception {

        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        if (lastName != null && firstName != null) {
            return firstName + " " + lastName;
        } else if (firstName != null) {
            return firstName;
        } else if (lastName != null) {
            return lastName;
        } else {
            return null;
        }
    }

    public static long getZOIDForGroup(long zgid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting zoid for group from IAM for zgid : {0}", zgid);
        IAMProxy proxy = getProxy();
        GroupAPI groupAPI = proxy.getGroupAPI();
        return groupAPI.getGroup(zgid).getZOID();
    }    

    // Zcontacts impl Starts
    public static long getContactIdForZUID(long zuid, String emailId) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting contact id  from contacts for zuid : {0}", zuid);
        UserContact uc = getContactApi().getContact(zuid, emailId);
        long contactId = -1;
        if (uc != null) {
            contactId = uc.getContactId();
        }
        return contactId;
    }

    public static User getUser(long zuid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  get user for zuid : {0}", zuid);        
        IAMProxy proxy = getProxy();
        UserAPI userAPI = proxy.getUserAPI();
        return userAPI.getUser(zuid);
        
    }

    public static User getUser(String emailId) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  get user for emailId : {0}", emailId);
        IAMProxy proxy = getProxy();
        UserAPI userAPI = proxy.getUserAPI();
        User user = userAPI.getUser(emailId);
        return user;
    }

    /**
     * The lookup result is passed to deleteContact, so calling this removes the contact and
     * returns the delete result. When no contact is found, -1 is passed as the contact id.
     */
    public static boolean isContactDeleted(long zuid, String emailId) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  check is contact deleted from contacts for zuid : {0}", zuid);
        ContactAPI contactAPI = getContactApi();
        UserContact uc = contactAPI.getContact(zuid, emailId);
        long contactId = -1;
        if (uc != null) {
            contactId = uc.getContactId();
        }
        boolean isContactDel = contactAPI.deleteContact(zuid, contactId);
        return isContactDel;
    }

    public static UserContact getUserContact(long zuid, String emailId) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting user contact from contacts for : {0}", zuid);
        UserContact userCon = getContactApi().getContact(zuid, emailId);
        return userCon;
    }

    public static List<UserContact> getUserContacts(long zid, Long[] contactIds) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting user contacts Object from contacts for : {0}", zid);
        List<UserContact> userContList = getContactApi().getContacts(zid, contactIds);
        return userContList;
    }

    // Zcontacts impl Ends
    public static boolean isOrgUser(long zuid) throws Exception {
        long zoid = getZOIDForUser(zuid);
        if (zoid != -1) {
            return true;
        }
        return false;
    }

    /**
     * The -1 guard means passing -1 as zoidIn never matches.
     */
    public static boolean isUserInGivenOrg(long zuid, long zoidIn) throws Exception {
        long zoid = getZOIDForUser(zuid);
        if (zoid != -1 && zoid == zoidIn) {
            return true;
        }
        return false;
    }    

    public static boolean isGroupInGivenOrg(long zgid, long zoidIn) throws Exception {
        long zoid = getZOIDForGroup(zgid);
        if (zoid != -1 && zoid == zoidIn) {
            return true;
        }
        return false;
    }    

    /**
     * True only for an OAuth token with no current user but with a service org or app account,
     * that is, a token acting for an org or app rather than a person.
     */
    public static boolean isOrgOAuthTokenCase() {
        return SearchGridUtil.isOAuthTokenCase() && (IAMUtil.getCurrentUser() == null) && (IAMUtil.getCurrentServiceOrg() != null || IAMUtil.getCurrentAppAccount() != null);
    }

    public static boolean isOAuthTokenCase() {
        return (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.OAUTHTOKEN) || (AccountsUtil.getCurrentOAuthToken() != null);
    }

    /**
     * Precedence is user, then service org, then app account. Returns null when none is set, so
     * callers must handle a missing id.
     */
    public static String getZID() {
        String zid = null;
        if(IAMUtil.getCurrentUser() != null) {
            zid = ""+((IAMUtil.getCurrentUser()).getZUID()); 
        }
        else if( IAMUtil.getCurrentServiceOrg()!= null ) {
            zid = ""+IAMUtil.getCurrentServiceOrg().getZSOID();
        }
        else if( IAMUtil.getCurrentAppAccount()!= null ) {
            zid = IAMUtil.getCurrentAppAccount().getZaaid();
        }    
        return zid;
    }    

    /**
     * Checks run in order: enabled to all, then org, group and zuid lists, each read from a key
     * built by suffixing configKey. For configKey "x", the org list is read from
     * "x-enabled-to-org" as comma-separated ids such as "11,22". The first match grants access,
     * and any exception denies it.
     */
    public static boolean isUserAuthorizeToAccess(long zuid, String configKey) {
        try {
            String isEnabledtoAll = SearchGridUtil.getConfValue(configKey+"-enabled-to-all", "false");
            if(Boolean.parseBoolean(isEnabledtoAll)) {
                return true;
            }           
            String orgIds = SearchGridUtil.getConfValue(configKey+"-enabled-to-org", ""); 
            if(!orgIds.isEmpty()) {
                ArrayList configOrgIdsList = CommonUtils.getAsList(orgIds, ",");
                long userOrgId = SearchGridUtil.getZOIDForUser(zuid);
                // Compares as strings, so the list entries must be plain decimal ids without
                // spaces. A user with no user record gives a zoid of -1.
                if(configOrgIdsList.contains(""+userOrgId)) {
                    return true;
                }
            }

            String groupIds = SearchGridUtil.getConfValue(configKey+"-enabled-to-group", "");
            if(checkAccessToGroups(zuid, groupIds)) {
                return true;
            }

            String zuidsIds = SearchGridUtil.getConfValue(configKey+"-enabled-to-zuid", "");
            if(zuidsIds.isEmpty()) {
                return false;
            }
            ArrayList configZUIDList = CommonUtils.getAsList(zuidsIds, ",");
            if(configZUIDList.contains(""+zuid)) { 
                return true;
            }
            else {
                return false;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception happened while getting groups for zuid ::: "+zuid, e);
            return false;
        }
    }  

    /**
     * An empty groupIds returns false before any IAM call. Only the user's org groups are checked,
     * not personal or user groups. A non-numeric entry raises NumberFormatException, which is
     * caught and read as no access.
     */
    public static boolean checkAccessToGroups(long zuid, String groupIds) {
        try {
            if(groupIds.isEmpty()) {
                return false;
            }
            List<Long> orgGroupIdList = getOrgGroups(zuid);
            if( orgGroupIdList == null || orgGroupIdList.isEmpty()) {
                return false;
            }
            long zgid;
            ArrayList configGroupIdsList = CommonUtils.getAsList(groupIds, ",");
            for (Object groupId : configGroupIdsList) {
                zgid = Long.parseLong((String)groupId);
                if(orgGroupIdList.contains(zgid)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception happened while getting groups for zuid ::: "+zuid, e);
            return false;
        }
    }   

    /**
     * Loads the configured class by name and creates a new instance on every call through its
     * no-argument constructor. A class not assignable to IndexHelper throws ClassCastException.
     */
    public static IndexHelper getIndexHelper(String serviceName) throws Exception {
        String indexHelperClassStr = getIndexHelperClass(serviceName);
        Class indexHelp = Class.forName(indexHelperClassStr);
        return ((IndexHelper) indexHelp.newInstance());
    }

    /**
     * Same reflective creation as getIndexHelper; a new ChangeCollector is created on every call.
     */
    public static ChangeCollector getChangeCollector(String serviceName) throws Exception {
        String changeCollectorClassStr = getChangeCollClass(serviceName);
        Class changeCollector = Class.forName(changeCollectorClassStr);
        return ((ChangeCollector) changeCollector.newInstance());
    }


    public static String getConfValue(String confName, String defaultValue) {
        return getConfValue(confName, defaultValue, true);  //by default isEditable = true
    }

    /**
     * Reads the in-memory cache switch on every call, so it can be turned off at runtime without a
     * restart. When on, a value is cached under confName alone, so the first default a caller
     * passes for a name sticks for later callers until the entry leaves sgCache. A null result is
     * never cached and is fetched again on the next call.
     */
    public static String getConfValue(String confName, String defaultValue, boolean isEditable) {

        boolean isInMemoryCacheEnabled = Configuration.getBoolean("search.sgconf.enable.inmemory.cache", "true");
        if (isInMemoryCacheEnabled) {
            String sgCachedConfValue = sgCache.getIfPresent(confName);
            if (sgCachedConfValue == null) {
                sgCachedConfValue = getSGCachedConfValue(confName, defaultValue, "SGConfiguration", isEditable);
                if (sgCachedConfValue != null) {
                    sgCache.put(confName, sgCachedConfValue);
                } else {
                    LOGGER.log(Level.INFO, "The default value is null for param {0}", new Object[]{confName});
                }
            }
            return sgCachedConfValue;
        } else {
            return getSGCachedConfValue(confName, defaultValue, "SGConfiguration", isEditable);
        }
    }

    /**
     * Reads through the CachedSGConfPersistence bean, so the answer reflects that bean's view of
     * SGConfiguration. True when at least one row matches propName.
     */
    public static boolean isPropExistsInSGConf(String propName) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedSGConfPersistence", "searchdb");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SGConfiguration"));
        selectQuery.addSelectColumn(new Column("SGConfiguration", "*"));
        Criteria criteria = new Criteria(new Column("SGConfiguration", "PROP_NAME"), propName, 0, false);
        selectQuery.setCriteria(criteria);
        DataObject dataObject = persistence.get(selectQuery);
        if (dataObject != null && !dataObject.isEmpty()) {
            return true;
        }

        return false;
    }
}
