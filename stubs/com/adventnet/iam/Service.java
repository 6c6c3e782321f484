/*
 * Stand-in for the sign-in service's registered service: an entry of the "services" list of
 * conf/iam-users.json.
 */
package com.adventnet.iam;

public class Service {

	private final int serviceId;

	Service(int serviceId) {
		this.serviceId = serviceId;
	}

	public int getServiceId() {
		return serviceId;
	}
}
