/*
 * A scheduled job that retries failed rows for each normal service with indexing enabled. A
 * service is handled only when both its index config and a per-service config flag allow it. Rows
 * are processed in a configured number of batches of a configured size, and work stops early once
 * a batch reports that nothing more is pending. Errors are caught per service, so the other
 * services still run.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.bean.FailedRowsMgmtBean;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProcessFailedRows extends AbstractRunnableJob{

	private static final Logger LOGGER = Logger.getLogger(ProcessFailedRows.class.getName());

	@Override
	public void execute(long jobID) throws Exception {
		List servicesList = SearchGridUtil.getIndexEnabledNormalServicesList();
		LOGGER.log(Level.FINEST, "INSIDE ProcessFailedRows  : jobID :" + jobID);
		for (int i = 0; i < servicesList.size(); i++) {
			try {
				String serviceName = (String) servicesList.get(i);
				processFailedRows(serviceName);
			} catch (Throwable t) {
				LOGGER.log(Level.SEVERE, " Exception during process failed rows from services task ", t);
			}
		}
	}

	private void processFailedRows(String serviceName)
			throws Exception {
		// The flag key is the service name plus a fixed suffix; it defaults to "true", and any
		// value other than "true" in any case turns retrying off.
		boolean failedRowsProcessingEnabled = Boolean
				.parseBoolean(SearchGridUtil
						.getConfValue(
								serviceName
										+ SearchGridUtil.failedRowsProcessingEnabled,
								"true"));

		if (IndexConfigManager.processFailedRowsEnabled(serviceName)
				&& failedRowsProcessingEnabled) {

			// With the defaults there is 1 fetch of 250 rows, and a non-numeric value throws
			// NumberFormatException, which skips the service.
			int numberOfFailedRowFetches = Integer.parseInt(SearchGridUtil
					.getConfValue("no-of-failed-rows-fetches", "1"));

			int noOfFailedRowsToProcessPerFetch = Integer
					.parseInt(SearchGridUtil.getConfValue(
							"no-of-failed-rows-to-process-per-fetch", "250"));

			// For example, with 3 fetches there are at most 3 calls, stopping after the first call
			// that returns false.
			for (int j = 0; j < numberOfFailedRowFetches; j++) {
				// The bean is looked up again before each fetch.
				FailedRowsMgmtBean failedRowsMgmtBean = SearchGridUtil
						.getFailedRowsMgmtBean(serviceName);

				boolean moreFailuresAvailable = failedRowsMgmtBean
						.processFailedRows(serviceName,
								noOfFailedRowsToProcessPerFetch);
				if (moreFailuresAvailable) {
					continue;
				} else {
					break;
				}
			}
		} else {
			return;
		}
	}
}
