/*
 * Stand-in for the accounts library's constants: the kinds of org an app account belongs to.
 */
package com.zoho.accounts;

public class AccountsConstants {

	private AccountsConstants() {
	}

	public enum OrgType {
		CHAT(1);

		private final int type;

		OrgType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}
}
