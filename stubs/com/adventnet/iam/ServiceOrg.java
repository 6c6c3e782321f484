/*
 * Stand-in for the sign-in service's service org, the org a token acts for. The stand-in signs in
 * users only, so IAMUtil.getCurrentServiceOrg has none to give.
 */
package com.adventnet.iam;

public class ServiceOrg {

	private final long zsoid;

	ServiceOrg(long zsoid) {
		this.zsoid = zsoid;
	}

	public long getZSOID() {
		return zsoid;
	}
}
