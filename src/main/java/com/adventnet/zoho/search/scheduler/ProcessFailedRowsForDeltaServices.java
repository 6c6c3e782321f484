/*
 * A scheduled job that retries failed rows for delta services with indexing enabled. It uses its
 * own enable flag and batch size, and makes a single fetch per service on each run. Failures are
 * caught per service, so the other delta services still run.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.bean.FailedRowsMgmtBean;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProcessFailedRowsForDeltaServices extends AbstractRunnableJob{

	private static final Logger LOGGER = Logger.getLogger(ProcessFailedRowsForDeltaServices.class.getName());

	@Override
	public void execute(long jobID) throws Exception {
		// A HashSet holds each service name only once, and its iteration order is not fixed.
		HashSet<String> deltaServicesSet = SearchGridUtil.getIndexingEnabledDeltaServices();

		for (String deltaService : deltaServicesSet) {
			try {
				processFailedRows(deltaService);
			} catch (Throwable t) {
				LOGGER.log(Level.SEVERE, " Exception during process failed rows from services task ", t);
			}
		}
	}

	private void processFailedRows(String deltaServiceName)
			throws Exception {
		// The key uses a suffix separate from normal services, defaults to "true", and disables
		// retrying for any value other than "true".
		boolean failedRowsProcessingEnabled = Boolean
				.parseBoolean(SearchGridUtil
						.getConfValue(
								deltaServiceName
										+ SearchGridUtil.deltaServiceFailedRowsProcessingEnabled,
								"true"));

		if (IndexConfigManager.processFailedRowsEnabled(deltaServiceName)
				&& failedRowsProcessingEnabled) {

			// Defaults to 5000 rows per fetch; a non-numeric value throws and skips this service.
			int noOfFailedRowsDeltaServiceToProcessPerFetch = Integer
					.parseInt(SearchGridUtil.getConfValue(
							"no-of-delta-service-failed-rows-to-process-per-fetch", "5000"));

			FailedRowsMgmtBean failedRowsMgmtBean = SearchGridUtil
					.getFailedRowsMgmtBean(deltaServiceName);

			// The result is ignored and no further fetch is made, so rows left over wait until the
			// next run.
			failedRowsMgmtBean
					.processFailedRows(deltaServiceName,
							noOfFailedRowsDeltaServiceToProcessPerFetch);
		} else {
			return;
		}
	}
}
