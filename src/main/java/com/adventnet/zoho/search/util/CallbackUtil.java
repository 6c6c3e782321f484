/*
 * Chooses the base URL a search callback should use: either a host taken from a caller-supplied
 * dynamic callback URL that passes an allow-list check, or a service URL from configuration.
 * Allowed domains live in the ServicesCallbackDomains table. The static initializer loads them
 * into two static maps, one keyed by service and domain and one by service and store name. Adding
 * a domain writes to the table and then to the maps, and deleting one removes table rows and
 * reloads the maps. When the callback-configuration CG cache flag is on, validation queries the
 * cached persistence bean directly and does not use the maps.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CallbackUtil {
	
	private static final Logger LOGGER = Logger.getLogger(CallbackUtil.class.getName());
	/**
	 * Maps "serviceName_domain" to the row's TYPE value; if two rows give the same key, the last
	 * one read wins. For example, service "crm" and domain "cb.example" give the key
	 * "crm_cb.example".
	 */
	private static HashMap<String, Integer> serviceDomainVsTypeMap = new HashMap <String, Integer> ();
	/**
	 * Maps "serviceName_storeName" to a domain, filled only from TYPE 2 rows that have a store
	 * name, so each service and store pair keeps just one domain.
	 */
	private static HashMap <String, String> serviceStoreNameVsDomainMap = new HashMap <String, String> ();
	
	static {
		// A failed load is only logged, so the class still initialises with empty maps, and
		// isAllowedCallbackDomain then rejects every dynamic domain unless the CG cache flag is
		// on.
		try {
			readAllowedCallbackDomains();
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to get data from ServicesCallbackDomains table.", e);
		}
	}
	
	/**
	 * The numeric codes are the values stored in and compared against the table's TYPE column.
	 */
	public enum CallbackType {
		 
	    SERVICE_LEVEL (1),
	    STORENAME_LEVEL (2);
	    
	    private int callbackType;
	    CallbackType(int callbackType) {
	      this.callbackType = callbackType;
	    }
	    
	    public int getCallbackType() {
	      return callbackType;
	    }
	  }
	
	public static String getPersistenceNameForCallbackConfiguration() {
		// The flag defaults to "false" when not configured, giving the plain "Persistence" bean.
		// The same flag also switches isAllowedCallbackDomain from the maps to database queries.
		boolean CGCacheEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("callback-configuration-cgcache-enabled", "false"));
		if(CGCacheEnabled) {
			return "CachedDynamicCallbackConfPersistence";
		}
		else {
			return "Persistence";
		}
	}
	
	private static void cleanup() {
		// New map objects are assigned rather than the old ones being cleared.
		serviceDomainVsTypeMap = new HashMap<String, Integer> ();
		
		serviceStoreNameVsDomainMap = new HashMap <String, String> ();
	}
	
	public static void loadConfig() throws Exception {
		// The maps are emptied before the reread so that rows deleted from the table do not linger
		// in memory.
		cleanup();
		readAllowedCallbackDomains();
	}
	
	/**
	* Used to get Callback URL to used based on config parameters and dynamicCallbackDomainUrl present in searchRequest
	*
	* @param  serviceName  name of the service 
	* 		  storeName  name of the store
	*		  dynamicCallbackDomainUrl from searchRequest (can be NULL)
	* @return                      it will return callback url host which needs to use for callback
	* 		  example return value  https://callback.example
	*/
	public static String getCallBackServiceURL(String serviceName, String storeName, String dynamicCallbackDomainUrl) throws Exception {
		
		boolean isDynamicCallbackEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("is-dynamic-callback-enabled", "true")) ;
		
		if(dynamicCallbackDomainUrl != null && isDynamicCallbackEnabled) {
			
			boolean isDynamicCallbackEnabledForService = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName +"-is-dynamic-callback-enabled", "true")) ;
			
			if(isDynamicCallbackEnabledForService) {
				if(isAllowedCallbackDomain(serviceName, dynamicCallbackDomainUrl, storeName, getPersistenceNameForCallbackConfiguration())) {
					// An unparseable URL throws MalformedURLException here, which propagates to
					// the caller.
					URL url =  new URL(dynamicCallbackDomainUrl);
					String callbackUrlProtocol = url.getProtocol();
					String callbackUrlHost = url.getHost();
					
					if(SearchGridUtil.isZFSModeEnabled(serviceName)) {
						return callbackUrlProtocol + "://"+ callbackUrlHost + "/zfsng";
					}
					return callbackUrlProtocol + "://"+ callbackUrlHost; 
				}
				else {
					// A rejected domain is logged and control falls through to the configured URL,
					// so the caller still gets an address.
					LOGGER.log(Level.SEVERE, "given dynamicCallbackDomainUrl {0} is not allowed in service {1}", new Object[] { dynamicCallbackDomainUrl, serviceName});
				}
			}
		}
		
		String serviceURL = null;
		
		boolean isNewChangeCollectorFormat = Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.isNewChangeCollectionFormat));
        // The ZFS server URL is used only when ZFS mode is on and the new change-collection format
        // is off. Otherwise the alternate service URL is used, chosen per store when a store name
        // is given.
        if(SearchGridUtil.isZFSModeEnabled(serviceName) && !isNewChangeCollectorFormat) {
        	serviceURL = SearchGridUtil.getSearchSystemProperty("ZFSNG_SERVER_URL");	
        }
        else {
        	if(storeName != null) {
        		serviceURL = SearchGridUtil.getAlternateServiceURL(serviceName,storeName);
        	}
        	else {
        		serviceURL = SearchGridUtil.getAlternateServiceURL(serviceName);
        		
        	}	
        }
        return serviceURL;
	}
	/**
	 * Used to read ServicesCallbackDomains table
	 * @throws Exception 
	 */
	public static void readAllowedCallbackDomains() throws Exception {
		
		String tableName =  "ServicesCallbackDomains";
		// No criteria are set, so every row of the table is read.
		SelectQuery selectQuery = new SelectQueryImpl(new Table(tableName));
		selectQuery.addSelectColumn(new Column(tableName, "*"));
		
		Persistence persistence=(Persistence) BeanUtil.lookup(getPersistenceNameForCallbackConfiguration(), "searchdb");
		DataObject dataObject = persistence.get(selectQuery);
		
		Iterator iter = dataObject.getRows(tableName);
		
		while(iter.hasNext()) {
			
			Row row = (Row) iter.next();
			
			String serviceName = (String)row.get("SERVICE_NAME");
			String callbackDomain = (String)row.get("DOMAIN");
			// The value is cast to Integer and unboxed, so a null TYPE throws NullPointerException
			// and ends the load with the maps only partly filled.
			int callbackType = (int)row.get("TYPE");
			String storeName = (String)row.get("STORE_NAME");
			
			checkAndAddServiceCallbackDomainsMap(serviceName, callbackDomain, callbackType, storeName);
		}
		
		LOGGER.log(Level.FINE, "cbdbg serviceDomainVsTypeMap  is ::: {0} \n\n cbdbg serviceStoreNameVsDomainMap :: {1} "
				+ " \n\n ", new Object[] {serviceDomainVsTypeMap, serviceStoreNameVsDomainMap });
	}
	
	/**
	 * Adds a callback domain entry to the in-memory lookup maps
	 */
	private static void checkAndAddServiceCallbackDomainsMap(final String serviceName, final String callbackDomain, final int callbackType, final String storeName) {
		
		String serviceDomainKey = serviceName + "_" + callbackDomain;
		serviceDomainVsTypeMap.put(serviceDomainKey, callbackType);
		
		// Service-level rows go only into the type map. Store-level rows also record their domain
		// for the service and store key.
		if(callbackType == CallbackType.STORENAME_LEVEL.getCallbackType()) {
			if(storeName != null) {
				String serviceStoreNameKey = serviceName + "_" + storeName;
				serviceStoreNameVsDomainMap.put(serviceStoreNameKey, callbackDomain);
			}
		}
	}
	
	/**
	* Used to add service allowed domain to services allowed domain table in store persistence
	* 
	* @param serviceName name of the service.
	* @param callbackDomain callbackDomain name.
	*/
	public static void addAllowedCallbackDomain(String serviceName, String callbackDomain, int callbackType, String storeName, String persistenceName) throws Exception
	{
		LOGGER.log(java.util.logging.Level.FINEST, "In addAllowedCallbackDomain with serviceName:{0} & callbackDomainUrl:{1}", new Object[]{serviceName,callbackDomain});

		// Any exception is logged and swallowed, so callers are not told of failure. Because the
		// exception skips the map update, the maps change only after the row is added. The row
		// goes to the named bean, which may differ from the bean the maps were loaded from.
		try {

			String tableName =  "ServicesCallbackDomains";
			Persistence persistence=(Persistence) BeanUtil.lookup(persistenceName, "searchdb");
			DataObject dataObject = persistence.constructDataObject();
			Row rw = new Row(tableName);
			rw.set("SERVICE_NAME", serviceName);
			rw.set("DOMAIN", callbackDomain);
			rw.set("TYPE", callbackType);
			rw.set("STORE_NAME", storeName);
			dataObject.addRow(rw);
			persistence.add(dataObject);
			checkAndAddServiceCallbackDomainsMap(serviceName, callbackDomain, callbackType, storeName);
			
		} catch (Exception e) {
			LOGGER.log(java.util.logging.Level.WARNING, "In addAllowedCallbackDomain, Exception in adding row for serviceName:{0} & callbackDomain:{1} , exception is {2} ", new Object[]{serviceName,callbackDomain, e});
			
		}

	}
	public static boolean isExistsInServicesCallbackDomains(String serviceName, String callbackDomain, String storeName, String persistenceName) throws Exception {
		
		String tableName =  "ServicesCallbackDomains";
		
	    Persistence persistence=(Persistence) BeanUtil.lookup(persistenceName, "searchdb");
	    
	    SelectQuery query = new SelectQueryImpl(new Table(tableName));
	    query.addSelectColumn(Column.getColumn(tableName, "*"));
	    // A row matches only when both SERVICE_NAME and DOMAIN match; the first query takes only
	    // service-level rows.
	    Criteria criteria = new Criteria(new Column(tableName,"SERVICE_NAME"), serviceName, 0);
	    criteria  = criteria.and(new Criteria(new Column(tableName,"DOMAIN"),callbackDomain, 0));
		query.setCriteria(criteria.and(new Criteria(new Column(tableName, "TYPE"), CallbackType.SERVICE_LEVEL.getCallbackType(), 0)));
		// isEmpty here means no matching row was returned.
		DataObject dataObject = persistence.get(query);
		
		if(dataObject.isEmpty()) {
			
			LOGGER.log(Level.FINER, "Given callbackDomain {0} for service {1} is not existed in ServicesCallbackDomains checking for storename level" 
					, new Object[]{callbackDomain, serviceName});
			
			if(storeName != null) {
				// not found in service level , checking for storename level
				criteria  = criteria.and(new Criteria(new Column(tableName, "STORE_NAME"), storeName, 0));
				query.setCriteria(criteria);
				DataObject dataObjectStorename = persistence.get(query);
				
				if(dataObjectStorename.isEmpty()) {
					LOGGER.log(Level.FINER, "Given callbackDomain {0} for service {1} checked for storename {2} level not existed in ServicesCallbackDomains returning false"
							, new Object[]{callbackDomain, serviceName, storeName});
					return false;
				}
				else {
					LOGGER.log(Level.FINER, "Given callbackDomain {0} for service {1} checked for storename {2} level existed in ServicesCallbackDomains returning true"
							, new Object[]{callbackDomain, serviceName, storeName});
					return true;
				}
			}
			else {
				LOGGER.log(Level.FINER, "Given callbackDomain {0} for service {1} checked for storename {2} level not existed in ServicesCallbackDomains returning false"
						, new Object[]{callbackDomain, serviceName, storeName});
				return false;
			}
		}
	    LOGGER.log(Level.FINER, "Given callbackDomain {0} for service {1} is existed in ServicesCallbackDomains returning true" , new Object[]{callbackDomain, serviceName});
	    return true;
	}
	
	/**
	 * Used to delete service allowed domain from services allowed domain table in store persistence
	 * 
	 * @param serviceName name of the service.
	 * @param callbackDomain callbackDomain name.
	 */
	public static void deleteAllowedCallbackDomain(String serviceName, String callbackDomain) throws Exception
	{
		// This uses the configured persistence bean and reloads the in-memory maps after the delete.
		Persistence persistence = (Persistence) BeanUtil.lookup(getPersistenceNameForCallbackConfiguration(), "searchdb");
		// Every row for the service and domain pair is removed, whatever its type or store name.
		Criteria criteria = new Criteria(new Column("ServicesCallbackDomains", "SERVICE_NAME"), serviceName, 0, false);
		criteria = criteria.and(new Criteria(new Column("ServicesCallbackDomains", "DOMAIN"), callbackDomain, 0, false));
		persistence.delete(criteria);
		// The maps are rebuilt from the table, so entries added under another persistence bean are
		// dropped from memory unless that bean's table holds them too.
		loadConfig();
	}
	
	/**
	 * Used to check whether the given callback domain url is allowed for the service
	 * 
	 * @param serviceName name of the service.
	 * @param callbackDomainUrl url of the domain to check
	 * @return  true or false
	 */
	private static boolean isAllowedCallbackDomain(String serviceName, String callbackDomainUrl, String storeName, String persistenceName) throws Exception
	{	
		boolean CGCacheEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("callback-configuration-cgcache-enabled", "false"));
		// With the CG cache on, only the URL's host is checked against the table through the
		// cached bean, and the in-memory maps are ignored.
		if (CGCacheEnabled) {
			URL url = new URL(callbackDomainUrl);
			String callbackUrlHost = url.getHost();
			
	        //   1 -> In services callback domains table, will be service level domain configuration
	        //   2 -> In services callback domains table, will be store level domain configuration. In that case both call back domain and store name will be present.
			return isExistsInServicesCallbackDomains(serviceName, callbackUrlHost, storeName, "CachedDynamicCallbackConfPersistence");
			
		}
		
		// An empty type map means nothing was loaded, so every domain is rejected.
		if(!serviceDomainVsTypeMap.isEmpty()) {
			
			URL url = new URL(callbackDomainUrl);
			String callbackUrlHost = url.getHost();
			
			String serviceDomainKey = serviceName + "_" + callbackUrlHost;
			
			// The key lookup is case-sensitive, while the store-level domain comparison below
			// ignores case.
			if(!serviceDomainVsTypeMap.containsKey(serviceDomainKey)) {
				LOGGER.log(Level.SEVERE, " Current search request's callbackUrlHost {0} is not configured for serviceName {1} / serviceDomainKey {2} "
						, new Object[] {callbackUrlHost, serviceName, serviceDomainKey});
				return false;
			}
			
			int callbackType = serviceDomainVsTypeMap.get(serviceDomainKey);
			
			// TYPE 1 allows the host for any store of the service.
			if(CallbackType.SERVICE_LEVEL.getCallbackType() == callbackType) {
				return true;
			}
			else if(CallbackType.STORENAME_LEVEL.getCallbackType() == callbackType) {
				
				String serviceStoreNameKey = serviceName + "_" + storeName;
				
				if(!serviceStoreNameVsDomainMap.isEmpty()) {
					
					if(serviceStoreNameVsDomainMap.containsKey(serviceStoreNameKey)) {
						String serviceDomain = serviceStoreNameVsDomainMap.get(serviceStoreNameKey);
						
						if(callbackUrlHost.equalsIgnoreCase(serviceDomain)) {
							return true;
						}
						else {
							LOGGER.log(Level.SEVERE, "  Callback type defined as STORENAME_LEVEL. But callback domain from ServicesCallbackDomains ( {0} ) is not same as callback domain " + 
									"from search request ( {1} ) in search for key {2} : ", new Object[] { serviceDomain, callbackUrlHost, serviceStoreNameKey });
							return false;
						}
					}
					else {
						LOGGER.log(Level.SEVERE, "  Callback type defined as STORENAME_LEVEL. But callback domain is not configured for serviceStoreNameKey {0} : ", new Object[] { serviceStoreNameKey });
						return false;
					}
				}
				else {
					LOGGER.log(Level.SEVERE, "  Callback type defined as STORENAME_LEVEL. But callback domain is not configured for serviceStoreNameKey {0} : ", new Object[] { serviceStoreNameKey });
					return false;
				}
			}
			else {
				// Any TYPE other than 1 or 2 falls through to return false.
				LOGGER.log(Level.SEVERE, "  Unknown Callback type in ServicesCallbackDomains ");
			}
		}
		else {
			LOGGER.log(Level.FINER, " There are no custom callback domains configured for service {0} : ", new Object[] { serviceName });
		}	
		return false;		
	}
}
