/*
 * Stand-in for the sign-in service's client: its lookups are answered from conf/iam-users.json
 * (IAMDirectory), not by a remote service.
 */
package com.adventnet.iam;

public class IAMProxy {

	private static final IAMProxy INSTANCE = new IAMProxy(IAMDirectory.INSTANCE);

	private final UserAPI userAPI;

	private final BulkUserAPI bulkUserAPI;

	private final OrgAPI orgAPI;

	private final GroupAPI groupAPI;

	private final ServiceAPI serviceAPI;

	private final ContactAPI contactAPI;

	private final AppAccountVOAPI appAccountVOAPI;

	private IAMProxy(IAMDirectory directory) {
		userAPI = new UserAPI(directory);
		bulkUserAPI = new BulkUserAPI(directory);
		orgAPI = new OrgAPI(directory);
		groupAPI = new GroupAPI(directory);
		serviceAPI = new ServiceAPI(directory);
		contactAPI = new ContactAPI(directory);
		appAccountVOAPI = new AppAccountVOAPI(directory);
	}

	public static IAMProxy getInstance() {
		return INSTANCE;
	}

	public UserAPI getUserAPI() {
		return userAPI;
	}

	public BulkUserAPI getBulkUserAPI() {
		return bulkUserAPI;
	}

	public OrgAPI getOrgAPI() {
		return orgAPI;
	}

	public GroupAPI getGroupAPI() {
		return groupAPI;
	}

	public ServiceAPI getServiceAPI() {
		return serviceAPI;
	}

	public ContactAPI getContactAPI() {
		return contactAPI;
	}

	public AppAccountVOAPI getAppAccountVOAPI() {
		return appAccountVOAPI;
	}
}
