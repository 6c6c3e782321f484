/*
 * Stand-in for the sign-in service's org: an entry of the "orgs" list of conf/iam-users.json.
 */
package com.adventnet.iam;

public class Org {

	Org() {
	}
}
