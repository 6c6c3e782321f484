/*
 * Maps a service and store name to a queue name, a scope and a combined queue-info string, and
 * forwards multi-queue group administration. Most methods look up the MultiQueueMgmtBean under
 * "searchdb" on every call and pass their arguments straight through, so all group, scope and
 * switch state lives behind that bean. Store routing first hashes the store into a queue with
 * getQueueForStoreName and then resolves that queue to its scope with getScopeForQueueName. The
 * Insert variants pass true for switchGrpToProcessFlag and the plain variants pass false; the flag
 * is forwarded unchanged to the bean. Queue-info strings are built as queue name, underscore,
 * scope name, and getServiceName and getScopeName split them apart again.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.collaboration.Collaboration;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.zoho.search.bean.MultiQueueMgmtBean;
import com.adventnet.zoho.search.bean.ServicesQueueInfoBean;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ServiceQueueUtil {

	private static final Logger LOGGER = Logger.getLogger(ServiceQueueUtil.class.getName());

	/**
	 * Insert path: the queue is resolved with the flag true, so the scope count used for hashing
	 * comes from the group criteria the bean returns for that flag.
	 */
	public static String getInsertQueueForStoreName(String serviceName, String storeName) throws Exception {
		return getQueueForStoreName(serviceName, storeName, true);
	}

	/**
	 * With multi-queue on, the queue is the service name plus the store's hash modulo the number
	 * of scopes in the default group; otherwise it is the bare service name. Example: hashCode 17
	 * with 4 scopes gives 17 % 4 = 1, so service "svc" maps to "svc1". A store keeps its queue
	 * only while the scope count stays the same, since adding a scope changes the divisor.
	 */
	private static String getQueueForStoreName(String serviceName, String storeName, boolean switchGrpToProcessFlag)
			throws Exception {

		if (isMultiQueueEnabled(serviceName)) {
			// Math.abs turns a negative hash code such as -17 into 17 before the modulo, so the
			// suffix is not negative.
			int hashValue = Math.abs(storeName.hashCode())
					% getScopeList(serviceName, getDefaultGrpIDCriteria(serviceName, switchGrpToProcessFlag)).size();
			return serviceName + hashValue;
		}
		return serviceName;
	}

	private static String getQueueNameForScope(String serviceName, String scopeName) throws Exception {
		MultiQueueMgmtBean multiQueueMgmtBean = (MultiQueueMgmtBean) BeanUtil.lookup("MultiQueueMgmtBean", "searchdb");
		return multiQueueMgmtBean.getQueueNameForScope(serviceName, scopeName);
	}

	private static boolean isMultiQueueEnabled(String serviceName) throws Exception {
		MultiQueueMgmtBean multiQueueMgmtBean = (MultiQueueMgmtBean) BeanUtil.lookup("MultiQueueMgmtBean", "searchdb");
		return multiQueueMgmtBean.isMultiQueueEnabled(serviceName);
	}

	/**
	 * Returns "searchdb2" for services listed in the SEPARATE_DB_SERVICES property and "searchdb"
	 * for all others; getScopeName falls back to this when a queue-info string has no scope part.
	 */
	public static String getCommonScope(String serviceName) throws Exception {
		List separateDBServicesList = SearchGridUtil.getZohoSearchPropertyAsList("SEPARATE_DB_SERVICES");
		if (separateDBServicesList.contains(serviceName)) {
            return "searchdb2";
        }
		return "searchdb";
	}

	public static String getScope(String serviceName, String storeName) throws Exception {
		return getScope(serviceName, storeName, false);
	}

	public static String getInsertScopeForStoreName(String serviceName, String storeName) throws Exception {
		return getScope(serviceName, storeName, true);
	}

	/**
	 * Resolution has two steps, store name to queue name and then queue name to scope, and both
	 * steps get the same flag value.
	 */
	private static String getScope(String serviceName, String storeName, boolean switchGrpToProcessFlag)
			throws Exception {

		String queueName = getQueueForStoreName(serviceName, storeName, switchGrpToProcessFlag);
		return getScopeForQueueName(serviceName, queueName, switchGrpToProcessFlag);
	}

	public static String getInsertScopeForQueueName(String serviceName, String queueName) throws Exception {
		return getScopeForQueueName(serviceName, queueName, true);
	}

	private static String getScopeForQueueName(String serviceName, String queueName,
			boolean switchGrpToProcessFlag) throws Exception {

		MultiQueueMgmtBean multiQueueMgmtBean = (MultiQueueMgmtBean) BeanUtil.lookup("MultiQueueMgmtBean",
				"searchdb");
		return multiQueueMgmtBean.getScopeForQueueName(serviceName, queueName, switchGrpToProcessFlag);
	}

	private static String getServiceForQueueName(String queueName) throws Exception {
		MultiQueueMgmtBean multiQueueMgmtBean = (MultiQueueMgmtBean) BeanUtil.lookup("MultiQueueMgmtBean",
				"searchdb");
		return multiQueueMgmtBean.getServiceForQueueName(queueName);
	}

	public static int getGroupIDForService(String serviceName, boolean switchGrpToProcessFlag) throws Exception {

		MultiQueueMgmtBean multiQueueMgmtBean = (MultiQueueMgmtBean) BeanUtil.lookup("MultiQueueMgmtBean",
				"searchdb");
		return multiQueueMgmtBean.getGroupIDForService(serviceName, switchGrpToProcessFlag);
	}

	/**
	 * Read-side scope list, built from the default group criteria with the flag false.
	 */
	public static ArrayList<String> getScopeListFromDB(String serviceName) throws Exception {

		return getScopeList(serviceName, getDefaultGrpIDCriteria(serviceName, false));
	}

    /**
     * Returns the scope list from the DB with OFFLOAD_SCOPE added(if enabled), only the primary group will be considered
     * @param serviceName name of the service
     * @return the scope list with offload scope, only the primary group will be considered
     * @throws Exception
     */
    public static ArrayList<String> getScopeListFromDBWithOffloadScope(String serviceName) throws Exception {

        ArrayList<String> scopeList = getScopeList(serviceName, getDefaultGrpIDCriteria(serviceName, false));

        // The offload scope is appended after the group's scopes, so it is the last element when
        // present.
        if (OffloadAccountsInfo.isIndexOverloadEnabled(serviceName)) {
            scopeList.add(OffloadAccountsInfo.SEPARATEDB);
        }

        return scopeList;
	}

	/**
	 * Scopes of one service, filtered by the given group criteria; getQueueForStoreName divides
	 * the store hash by the size of this list.
	 */
	public static ArrayList<String> getScopeList(String serviceName, Criteria grpIDCriteria) throws Exception {

		MultiQueueMgmtBean multiQueueMgmtBean = (MultiQueueMgmtBean) BeanUtil.lookup("MultiQueueMgmtBean",
				"searchdb");
		return multiQueueMgmtBean.getScopeList(serviceName, grpIDCriteria);
	}

    /**
     * Returns all the scopes(with offload scope) present across all the groups by no filter
     * @param serviceName name of the service
     * @return all the scopes(including offload scope) present across all the groups by no filter
     * @throws Exception
     */
    public static ArrayList<String> getAllPossibleScopeList(String serviceName) throws Exception {

        ArrayList<String> scopeList = getScopeList(serviceName, null);

        if (OffloadAccountsInfo.isIndexOverloadEnabled(serviceName)) {
            scopeList.add(OffloadAccountsInfo.SEPARATEDB);
        }

        return scopeList;
    }

	public static ArrayList<String> getScopeList(Criteria criteria) throws Exception {

		MultiQueueMgmtBean multiQueueMgmtBean = (MultiQueueMgmtBean) BeanUtil.lookup("MultiQueueMgmtBean",
				"searchdb");
		return multiQueueMgmtBean.getScopeList(criteria);
	}

	public static ArrayList<String> getGroupSwitchedServiceList() throws Exception {

		MultiQueueMgmtBean multiQueueMgmtBean = (MultiQueueMgmtBean) BeanUtil.lookup("MultiQueueMgmtBean",
				"searchdb");
		return multiQueueMgmtBean.getGroupSwitchedServiceList();
	}

	public static void resetSwitchFlagForService(String serviceName) throws Exception {

		MultiQueueMgmtBean multiQueueMgmtBean = (MultiQueueMgmtBean) BeanUtil.lookup("MultiQueueMgmtBean",
				"searchdb");
		multiQueueMgmtBean.resetSwitchFlagForService(serviceName);
	}

	/**
	 * True when the bean reports no old-queue accounts for the service; a null DataObject and an
	 * empty one both count as empty.
	 */
	public static boolean isOldQueueEmpty(String serviceName) throws Exception {

		ServicesQueueInfoBean servicesQueueInfoBean = (ServicesQueueInfoBean) BeanUtil.lookup("ServicesQueueInfoBean",
				"searchdb");
		DataObject dataObject = servicesQueueInfoBean.getOldQueueAccounts(serviceName);
		if (dataObject != null && !dataObject.isEmpty()) {
			return false;
		}
		return true;
	}

	private static Criteria getDefaultGrpIDCriteria(String serviceName, boolean switchGrpToProcessFlag)
			throws Exception {

		MultiQueueMgmtBean multiQueueMgmtBean = (MultiQueueMgmtBean) BeanUtil.lookup("MultiQueueMgmtBean",
				"searchdb");
		return multiQueueMgmtBean.getDefaultGrpIDCriteria(serviceName, switchGrpToProcessFlag);
	}

	/**
	 * queueInfo has the form queueName_scopeName and only the text before the first underscore is
	 * used, e.g. "svc1_searchdb" gives "svc1", which the bean then maps back to its service.
	 */
	public static String getServiceName(String queueInfo) throws Exception {
		String queueName = queueInfo.split("_")[0];
		return getServiceForQueueName(queueName);
	}

	/**
	 * For "svc1_searchdb" this returns "searchdb". A string with no underscore, such as "svc1",
	 * has no scope part, so the service's common scope is used instead. Only the second piece is
	 * taken, so "a_b_c" gives "b".
	 */
	public static String getScopeName(String queueInfo) throws Exception {
		String[] queueInfoArray = queueInfo.split("_");
		if (queueInfoArray.length > 1) {
			return queueInfo.split("_")[1];
		}
		return getCommonScope(getServiceName(queueInfo));
	}

	/**
	 * Builds the read-side queue-info string queueName_scope, the format that getServiceName and
	 * getScopeName parse.
	 */
	public static String getQueueInfoForQueueName(String serviceName, String queueName) throws Exception {
		String scopeName = getScopeForQueueName(serviceName, queueName, false);
		return queueName + "_" + scopeName;
	}

	public static String getInsertQueueInfoForQueueName(String serviceName, String queueName) throws Exception {
		String scopeName = getScopeForQueueName(serviceName, queueName, true);
		return queueName + "_" + scopeName;
	}

	public static String getQueueInfoForScope(String serviceName, String scopeName) throws Exception {
		return getQueueNameForScope(serviceName, scopeName) + "_" + scopeName;
	}

	/**
	 * The read path goes from store to scope first and then asks the bean for that scope's queue.
	 * The insert path below resolves the queue by hash first and then its scope with the flag
	 * true.
	 */
	public static String getQueueInfoForStoreName(String serviceName, String storeName) throws Exception {
		return getQueueInfoForScope(serviceName, getScope(serviceName, storeName));
	}

	public static String getInsertQueueInfoForStoreName(String serviceName, String storeName) throws Exception {
		return getInsertQueueInfoForQueueName(serviceName, getInsertQueueForStoreName(serviceName, storeName));
	}

	public static int addScope(String serviceName, String scopeName) throws Exception {
		MultiQueueMgmtBean multiQueueMgmtBean = (MultiQueueMgmtBean) BeanUtil.lookup("MultiQueueMgmtBean",
				"searchdb");
		return multiQueueMgmtBean.addScope(serviceName, scopeName);
	}

	public static void addGroup(String serviceName) throws Exception {
		MultiQueueMgmtBean multiQueueMgmtBean = (MultiQueueMgmtBean) BeanUtil.lookup("MultiQueueMgmtBean",
				"searchdb");
		multiQueueMgmtBean.addGroup(serviceName);
	}

	/**
	 * Reserves the data space through the CollaborationBean and logs success; any failure is
	 * logged as severe and rethrown unchanged, so callers still see it.
	 */
	public static void reserveDataSpace(String dataspaceName) throws Exception {

		try {
			Collaboration collaboration = (Collaboration) BeanUtil.lookup("CollaborationBean");
			collaboration.reserveDataSpace(dataspaceName);
			LOGGER.log(Level.INFO,
					"MultiQueue :: DataSpace {0} has been reserved successfully, MOVE THIS DATASPACE INTO DEDICATED SCHEMA FOR MULTIQUEUE PURPOSE",
					new Object[] { dataspaceName });
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "MultiQueue :: Exception while reserveDataSpace, ", ex);
			throw ex;
		}
	}

	/**
	 * Forwards the group switch to the bean and returns whatever string the bean produces.
	 */
	public static String switchNewGrp(String serviceName) throws Exception {

		MultiQueueMgmtBean multiQueueMgmtBean = (MultiQueueMgmtBean) BeanUtil.lookup("MultiQueueMgmtBean",
				"searchdb");
		return multiQueueMgmtBean.switchNewGrp(serviceName);

	}

	public static JSONObject getActiveAndInactiveScopesInfoForService(String serviceName, List scopeList)
			throws Exception {

		MultiQueueMgmtBean multiQueueMgmtBean = (MultiQueueMgmtBean) BeanUtil.lookup("MultiQueueMgmtBean",
				"searchdb");
		return multiQueueMgmtBean.getActiveAndInactiveScopesInfoForService(serviceName, scopeList);
	}

	public static boolean isSwitchInProgress(String serviceName) throws Exception {

		MultiQueueMgmtBean multiQueueMgmtBean = (MultiQueueMgmtBean) BeanUtil.lookup("MultiQueueMgmtBean",
				"searchdb");
		return multiQueueMgmtBean.isSwitchInProgress(serviceName);
	}

	public static boolean isGroupPresentForService(String serviceName) throws Exception {

		MultiQueueMgmtBean multiQueueMgmtBean = (MultiQueueMgmtBean) BeanUtil.lookup("MultiQueueMgmtBean",
				"searchdb");
		return multiQueueMgmtBean.isGroupPresentForService(serviceName);
	}

	public static boolean isQueuePresentForService(String serviceName) throws Exception {

		MultiQueueMgmtBean multiQueueMgmtBean = (MultiQueueMgmtBean) BeanUtil.lookup("MultiQueueMgmtBean",
				"searchdb");
		return multiQueueMgmtBean.isQueuePresentForService(serviceName);
	}
}
