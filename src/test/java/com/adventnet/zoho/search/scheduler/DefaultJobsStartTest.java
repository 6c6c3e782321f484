/*
 * Deletes the default jobs' `SearchGridJobs` rows and the `TaskEngineJobs` rows they point to,
 * then reads the admin page's scheduler list through `loadSchedulers` to check each default name,
 * its status and its period. It then shortens `processChanges` to one second and polls the same
 * list until a run has ended. `loadSchedulers` is shared by the first check and by the polling,
 * and it keys each listed job by its repetition name. The period is set back to 60 in `finally`,
 * so later tests see the usual schedule.
 */
package com.adventnet.zoho.search.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.zoho.search.WebAppRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The start of the webapp registers the default task-engine jobs (SearchGridJobs rows, the task
 * engine's repetitions) once, and the task engine runs them: the admin page's scheduler list shows
 * each of them, and processChanges, given a period of one second there, runs. A job registered again
 * there is refused, and the list still shows every job.
 */
public class DefaultJobsStartTest {

	/**
	 * The repetition names as the scheduler list reports them in "repName"; the delete loop and
	 * the presence check both use this list.
	 */
	private static final String[] DEFAULT_JOBS = {"fetchFailedRows", "processFailedRows", "processChanges", "RetryIndexingScheduler",
			"FailedIndexAuditScheduler", "DocsToBeProcessedCount", "DRScheduler", "DRRetryIndexingScheduler", "IndexLockCleanUpScheduler",
			"DataCollectionDailyScheduler"};

	@Test
	public void startRegistersTheDefaultJobsAndTheTaskEngineRunsThem() throws Exception {
		// Rows of an earlier start (and the task engine's jobs they name) are dropped, so this start has to register the jobs again.
		try (Connection connection = RelationalAPI.getInstance().getConnection();
				PreparedStatement deleteJobs = connection.prepareStatement("DELETE FROM TaskEngineJobs WHERE JOB_ID IN (SELECT JOB_ID FROM SearchGridJobs WHERE REPETITION_NAME = ?)");
				PreparedStatement delete = connection.prepareStatement("DELETE FROM SearchGridJobs WHERE REPETITION_NAME = ?")) {
			// For each name the task-engine row is deleted first, because its subquery finds the
			// `JOB_ID` through the `SearchGridJobs` row that the second statement removes.
			for (String job : DEFAULT_JOBS) {
				deleteJobs.setString(1, job);
				deleteJobs.executeUpdate();
				delete.setString(1, job);
				delete.executeUpdate();
			}
		}
		Map<String, JSONObject> jobs = loadSchedulers();
		for (String job : DEFAULT_JOBS) {
			assertTrue(jobs.containsKey(job), job);
		}
		// Status is compared as the string the list returns, so `DRScheduler` is listed but
		// disabled while `processChanges` is enabled.
		assertEquals("false", jobs.get("DRScheduler").getString("status"));
		assertEquals("true", jobs.get("processChanges").getString("status"));
		assertEquals(60, jobs.get("processChanges").getInt("periodicity"));
		// The same name and class as the existing `processChanges` job, so adding it must fail and
		// the response carries "Exception thrown".
		String again = "{\"schdRepetition\":\"periodic\",\"scheStatus\":\"Enabled\",\"scheName\":\"processChanges\",\"scheTime\":60,"
				+ "\"scheJobClass\":\"com.adventnet.zoho.search.scheduler.ProcessChanges\",\"schedesc\":\"again\"}";
		assertTrue(WebAppRunner.request("1", "/admin/adminOperations", "action=addSchedulerConfiguration&addSched=" + URLEncoder.encode(again, StandardCharsets.UTF_8)).contains("Exception thrown"));

		// The response's first line carries the status, which is why it is checked with
		// `startsWith("200")` and why `loadSchedulers` skips that line.
		assertTrue(WebAppRunner.request("1", "/admin/adminOperations", "action=updatePeriodicity&scheduler=processChanges&periodicity=1").startsWith("200"));
		try {
			JSONObject processChanges = null;
			// Polls at most 50 times at 200 ms, about 10 seconds, until `processChanges` is listed
			// with a non-negative `lastEndTime`, the sign of a finished run.
			for (int i = 0; i < 50 && (processChanges == null || processChanges.getLong("lastEndTime") < 0); i++) {
				Thread.sleep(200);
				processChanges = loadSchedulers().get("processChanges");
			}
			// If the polling runs out, the last listing read is still checked here, so a run that
			// never ended fails on its status.
			assertEquals("SUCCESS", processChanges.getString("lastRunStatus"));
		} finally {
			WebAppRunner.request("1", "/admin/adminOperations", "action=updatePeriodicity&scheduler=processChanges&periodicity=60");
		}
	}

	private static Map<String, JSONObject> loadSchedulers() throws Exception {
		String response = WebAppRunner.request("1", "/admin/adminOperations", "action=loadSchedData");
		// Everything after the first newline is the JSON body; its "scheduler" object holds either
		// "data" or "errorData".
		JSONObject scheduler = new JSONObject(response.substring(response.indexOf('\n') + 1)).getJSONObject("scheduler");
		assertFalse(scheduler.has("errorData"), scheduler.optString("errorData"));
		Map<String, JSONObject> jobs = new HashMap<>();
		JSONArray data = scheduler.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			// A name listed twice keeps its last entry.
			jobs.put(data.getJSONObject(i).getString("repName"), data.getJSONObject(i));
		}
		return jobs;
	}
}
