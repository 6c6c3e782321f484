/*
 * Stand-in for the constants of the index upgrade (Lucene 4 to 9): the state of an account's
 * upgrade and the thread that started an unzip, each with the int code stored in the database.
 */
package com.adventnet.zoho.search.dfs.upgrade;

public class UpgradeConstants {

	public enum UpgradeState {
		UPGRADE_NOT_STARTED(0),
		UPGRADE_STARTED(1),
		UNZIP_STARTED(2),
		UNZIP_COMPLETED(3),
		L9_INDEX_GENERATED(4),
		UPGRADE_COMPLETED(5),
		RENAME_COMPLETED(6),
		UPGRADE_FAILED(7),
		RENAME_FAILED(8);

		private final int state;

		UpgradeState(int state) {
			this.state = state;
		}

		public int getState() {
			return state;
		}

		public static UpgradeState getByValue(int state) {
			for (UpgradeState upgradeState : values()) {
				if (upgradeState.state == state) {
					return upgradeState;
				}
			}
			return null;
		}
	}

	public enum ThreadSource {
		UNZIP_THREAD(1),
		UPGRADE_THREAD(2);

		private final int value;

		ThreadSource(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static ThreadSource getByValue(int value) {
			for (ThreadSource threadSource : values()) {
				if (threadSource.value == value) {
					return threadSource;
				}
			}
			return null;
		}
	}
}
