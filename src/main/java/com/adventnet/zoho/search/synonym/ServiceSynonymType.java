/*
 * Lists which synonym levels a service uses: global, service, account and their combinations, each
 * with a numeric id from 1 to 7. A static map built at class load turns ids back into types. The
 * three predicates report whether a type includes the global, service or account level.
 */
package com.adventnet.zoho.search.synonym;

import java.util.HashMap;
import java.util.Map;

public enum ServiceSynonymType {
	
	GLOBAL(1),
	SERVICE(2),
	ACCOUNT(3),
	GLOBAL_SERVICE(4),
	GLOBAL_ACCOUNT(5),
	SERVICE_ACCOUNT(6),
	GLOBAL_SERVICE_ACCOUNT(7);
	
	int id;

	private static Map<Integer, ServiceSynonymType> idVsTypeMap = new HashMap<>();
    public static final ServiceSynonymType DEFAULT_SYNONYM_TYPE = GLOBAL;
	
	static
	{
		for(ServiceSynonymType synonymType : values())
		{
			idVsTypeMap.put(synonymType.getId(), synonymType);
		}
	}
	
	ServiceSynonymType(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	public static ServiceSynonymType getType(int id) {
		// Unknown ids such as 0 or 8 fall back to GLOBAL instead of failing.
		if( idVsTypeMap.containsKey( id ) )
		{
			return idVsTypeMap.get(id);
		}
		return DEFAULT_SYNONYM_TYPE;
	}
	
	public static boolean isGlobalLevelSynonym( ServiceSynonymType type ) {
		return type == GLOBAL || type == GLOBAL_SERVICE_ACCOUNT || type == GLOBAL_SERVICE || type == GLOBAL_ACCOUNT;
	}
	
	public static boolean isServiceLevelSynonym( ServiceSynonymType type ) {
		return  type == SERVICE || type == GLOBAL_SERVICE || type == SERVICE_ACCOUNT || type == GLOBAL_SERVICE_ACCOUNT;
	}
	
	/**
	 * For example, SERVICE_ACCOUNT counts as account-level, but GLOBAL_SERVICE does not.
	 */
	public static boolean isAccountLevelSynonym( ServiceSynonymType type ) {
		return type == ACCOUNT || type == GLOBAL_ACCOUNT || type == SERVICE_ACCOUNT || type == GLOBAL_SERVICE_ACCOUNT;
	}
}
