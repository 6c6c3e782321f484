/*
 * Stand-in for the on-premises agent's bridge to the product it runs beside. The agent program on
 * the customer's premises is not rebuilt: with no product here to ask, no result is reported
 * invalid and every request for full changes is taken and logged.
 */
package com.adventnet.zoho.agent;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OPAgentUtil {

	private static final Logger LOGGER = Logger.getLogger(OPAgentUtil.class.getName());

	private static final SearchServiceAPI SEARCH_SERVICE_API = new SearchServiceAPI();

	public static SearchServiceAPI getSearchServiceAPI() {
		return SEARCH_SERVICE_API;
	}

	public static class SearchServiceAPI {

		/**
		 * The ids of the results that the user may not see; no product answers here, so none.
		 */
		public ArrayList<String> getInValidatedResults(JSONArray results, String userName, JSONObject customValidationCallbackObj) {
			LOGGER.log(Level.FINE, "Validating {0} result groups for {1}", new Object[]{results.length(), userName});
			return new ArrayList<>();
		}

		public boolean requestForFullChanges(JSONArray documents) {
			LOGGER.log(Level.INFO, "Full changes requested for {0} documents: {1}", new Object[]{documents.length(), documents});
			return true;
		}
	}
}
