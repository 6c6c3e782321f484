/*
 * Stand-in for the lookup of a user's app accounts, answered from conf/iam-users.json.
 */
package com.adventnet.iam;

import java.util.ArrayList;
import java.util.List;

import com.zoho.accounts.AccountsConstants;

public class AppAccountVOAPI {

	private final IAMDirectory directory;

	AppAccountVOAPI(IAMDirectory directory) {
		this.directory = directory;
	}

	public List<AppAccount> getAllAppAccounts(int orgType, long zuid) {
		List<AppAccount> accounts = new ArrayList<>();
		for (AppAccount account : directory.appAccounts) {
			if (account.getZUID() == zuid && AccountsConstants.OrgType.valueOf(account.getOrgType()).getType() == orgType) {
				accounts.add(account);
			}
		}
		return accounts;
	}
}
