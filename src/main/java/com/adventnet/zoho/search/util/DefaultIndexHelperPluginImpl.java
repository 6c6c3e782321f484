/*
 * Supplies the default index-side hooks of the plugin interface: bean lookups for failed-row
 * handling and offline parsing, a check whether a reindex wrote any initial chunks, a callback to
 * the owning service when a change notification's status changes, and a test of whether a store is
 * a common index store. Delta services get their own failed-rows bean and report notifications
 * under their parent service name.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.iam.User;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.analytics.messages.ChangeNotify;
import com.adventnet.zoho.search.bean.FailedRowsMgmtBean;
import com.adventnet.zoho.search.bean.ParserBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.index.OfflineChangesLoader;
import com.adventnet.zoho.search.migration.NewRefreshIndex;
import com.adventnet.zoho.search.plugin.IndexHelperPlugin;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * This is a default implementation to support the basic standalone widgets service
 * 
 * 
 */
public class DefaultIndexHelperPluginImpl implements IndexHelperPlugin{

	private static final Logger LOGGER = Logger.getLogger(DefaultIndexHelperPluginImpl.class.getName());
	
	@Override
	public FailedRowsMgmtBean getFailedRowsMgmtBean(String serviceName,
			String scopeId) throws Exception {
        // The bean name depends on whether the service is a delta service, while both lookups use
        // the service's common scope.
        if(SearchGridUtil.isDeltaService(serviceName)) {
			return (FailedRowsMgmtBean) BeanUtil.lookup("DeltaServiceFailedRowsMgmtBean",ServiceQueueUtil.getCommonScope(serviceName));
		}else {
			return (FailedRowsMgmtBean) BeanUtil.lookup("FailedRowsMgmtBean",ServiceQueueUtil.getCommonScope(serviceName));
		}
	}

	@Override
	public OfflineChangesLoader getOfflineChangesLoader() throws Exception {
		return OfflineChangesLoader.getInstance();
	}

	@Override
	public ParserBean getOfflineParser(String serviceName, String scopeName)
			throws Exception {
		// Only the scope name selects the bean; serviceName is not used.
		return (ParserBean)BeanUtil.lookup("ParserBean", scopeName);
	}

	@Override
	public boolean isEmptyReindex(String serviceName, String storeName,
			String moduleId, int changeType, String reIndexToken)
			throws Exception {
		String initialMetaWritePath = "";
		// Each supported change type (20, 10, 42, 46) maps to one initial-changes path; any other
		// value throws before DFS is read.
		if( changeType == 20 ) {
			initialMetaWritePath = DFSPathUtil
					.getModuleReindexInitialChangesPath( serviceName, moduleId );
		}
		else if( changeType == 10 ) {
			initialMetaWritePath = DFSPathUtil
					.getFullReindexInitialChangesPath( serviceName );
		}
		else if( changeType == 42 ) {
			initialMetaWritePath = DFSPathUtil
					.getAppendIndexInitialChangesPath( serviceName, reIndexToken );
		}
		else if( changeType == 46 ) {
			initialMetaWritePath = DFSPathUtil
					.getCriteriaReindexInitialChangesPath( serviceName, moduleId, reIndexToken );
		}
		else {
			throw new Exception( "Unknown change type: " + changeType );
		}
		
		// The reindex counts as empty when no chunk is listed under that path for the store.
		List<BlockInfo> blockList = DFSUtil.getChunkList(2, serviceName, storeName, initialMetaWritePath, false);
		if(blockList.isEmpty()){
			return true;
		}else {
			return false;
		}
	}

	@Override
	public void updateChangeNotificationStatus(ChangeNotify.ChangeNotifyMessage changeNotifyMessage) throws Exception {
		// The bean lookup and message reads sit outside the try, so failures there propagate to
		// the caller, whereas failures in the callback itself are only logged.
		SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean","searchdb");
        String serviceName = changeNotifyMessage.getServiceName();
        String storeName = changeNotifyMessage.getStoreName();
        long notifyId = changeNotifyMessage.getNotifyId();
        int statusId = changeNotifyMessage.getStatus();
        LOGGER.log( Level.INFO, "Notify ID Info :: Service - {0} StoreName - {1} Notify ID - {2} Status - {3}",
					new Object[] { serviceName, storeName, notifyId,
							statusId } );
        try{
			// The parent name replaces serviceName both as the call target and in the service_name
			// parameter, while storeName stays the delta service's own.
			if(SearchGridUtil.isDeltaService(serviceName)) {
				//send notify callback to parent service
				serviceName = SearchGridUtil.getParentServiceName(serviceName);
			}
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("notify_id", "" + notifyId);
			paramMap.put("service_name", serviceName);
			paramMap.put("store_name", storeName);
			paramMap.put("status", ""+statusId);
			HttpResponseHolder httpResponseHolder = sgMgmtBean.doOperationInService(serviceName, "change_notify_callback", paramMap);
			int responseCode = httpResponseHolder.getResponseCode();
        	// A non-200 response is logged at INFO and not retried; the method still returns
        	// normally.
        	if(responseCode != HttpURLConnection.HTTP_OK) {
        		LOGGER.log(Level.INFO, "Notify callback failed for storename:{0} notifyId:{1}", new Object[]{storeName, notifyId});
        	}
        }catch(Exception e) {
        	String message = "Exception while notifying back unique id for service: "+serviceName+" storename: "+storeName + " Notify ID : " +notifyId; 
        	LOGGER.log(Level.SEVERE,message,e);
        }	
	}

	/**
	 * There is nothing to release in this implementation.
	 */
	@Override
	public void cleanUpLock() throws Exception {

	}

	@Override
	public boolean isCommonIndexStore( String serviceName, String storeName )
			throws Exception {
		// Suffix matches decide the result before any service-specific lookup.
		if( storeName != null
				&& ( storeName.endsWith( "_SHARED_INDEX" ) || storeName
						.endsWith( "_GROUP_INDEX" ) ) ) {
			return true;
		}
		// For services set up with common indexes, only the configured shared and public names
		// count, and the checks below are skipped.
		if( IndexConfigManager.isCommonIndexInvolvedService( serviceName ) ) {
			return storeName.equals( IndexConfigManager
					.getCommonIndexName( serviceName,
							"shared" ) )
					|| storeName.equals( IndexConfigManager
							.getCommonIndexName(
									serviceName,
									"public" ) );
		}
		// A numeric store name that resolves to a user is never common and one that resolves to an
		// organisation always is; ids matching neither, non-numeric names and lookup failures fall
		// through to the name comparison below, the last two after a FINEST log.
		try {
			long zid = Long.parseLong( storeName );
			User u = SearchGridUtil.getUser( zid );
			if( u != null ) {
				return false;
			}
			if( SearchGridUtil.getOrgForZOID( zid ) != null ) {
				return true;
			}
		}
		catch( Exception e ) {
			LOGGER.log( Level.FINEST, "Cannot parse storename as Long {0}",
					storeName );
		}
		return storeName.equals( SearchGridUtil
				.getWorkSpaceIndexStore( serviceName ) )
				|| storeName.equals( SearchGridUtil
						.getSharedIndexStore( serviceName ) )
				|| storeName.equals( SearchGridUtil
						.getPublicIndexStore( serviceName ) )
				|| storeName.equals( SearchGridUtil
						.getGroupIndexStore( serviceName ) )
				|| storeName
						.equals( SearchGridUtil.getFolderSharedIndexStore() );
	}

	@Override
	public NewRefreshIndex getRefresherInstance(String serviceName,
			String storeName, String moduleId, int clientType,
			JSONObject changeData) {
		// Only the client type is used; the other arguments are ignored.
		return new NewRefreshIndex(clientType);
	}
}
