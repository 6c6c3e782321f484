/*
 * Stand-in for the task engine client (a scheduling service in production). In-process: each
 * thread pool name gets a java.util.concurrent ScheduledThreadPoolExecutor of
 * search.taskengine.threads threads (default 4). A periodic repetition runs every periodicity
 * seconds, counted from the start of the last run (EXECUTION_START_TIME) or from its end
 * (EXECUTION_FINISH_TIME); a calendar repetition runs daily at its time, on its days of the week
 * if it has any. Each run makes a new instance of the job class, an AbstractRunnableJob, and calls
 * execute(jobId). A job runs only while its admin status is on. A repetition name is unique in
 * its thread pool: adding it again is refused (an exception), and the older job stays. The jobs
 * are kept in the table TaskEngineJobs of the database, beside the SearchGridJobs rows that name
 * them (one row a job: its id and its details as JSON, through RelationalAPI), and scheduled again
 * when the engine starts.
 */
package com.adventnet.zoho.search.taskengine.handler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.zoho.search.taskengine.object.CalendarJobMeta;
import com.adventnet.zoho.search.taskengine.object.JobInfo;
import com.adventnet.zoho.search.taskengine.object.PeriodicJobMeta;
import com.adventnet.zoho.search.taskengine.object.RepetitiveJobInfo;
import com.adventnet.zoho.search.taskengine.object.TaskEngineENUM;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.zoho.conf.Configuration;

public class TaskEngineClient {

	private static final Logger LOGGER = Logger.getLogger(TaskEngineClient.class.getName());

	private final Map<Long, Job> jobs = new ConcurrentHashMap<>();

	private final Map<String, ScheduledThreadPoolExecutor> threadPools = new ConcurrentHashMap<>();

	private final ClassLoader classLoader = TaskEngineClient.class.getClassLoader();

	public TaskEngineClient() {
		load();
	}

	public synchronized void addRepetitiveJob(RepetitiveJobInfo jobInfo) throws Exception {
		for (Job job : jobs.values()) {
			if (job.isRepetition(jobInfo.getThreadPoolName(), jobInfo.getRepetitionName())) {
				throw new Exception("Repetition " + jobInfo.getRepetitionName() + " of job " + job.info.getJobId() + " is already in thread pool " + jobInfo.getThreadPoolName());
			}
		}
		Job job = new Job(jobInfo);
		jobs.put(jobInfo.getJobId(), job);
		schedule(job);
		save(job);
	}

	public synchronized void updateAdminStatus(RepetitiveJobInfo jobInfo) throws Exception {
		Job job = getJob(jobInfo.getJobId());
		job.info.setAdminStatus(jobInfo.getAdminStatus());
		job.cancel();
		schedule(job);
		save(job);
	}

	public synchronized void updatePeriodicity(PeriodicJobMeta jobMeta) throws Exception {
		Job job = getJob(jobMeta.getThreadPoolName(), jobMeta.getRepetitionName());
		if (!(job.info.getJobMeta() instanceof PeriodicJobMeta)) {
			throw new Exception("Repetition " + jobMeta.getRepetitionName() + " is not periodic");
		}
		((PeriodicJobMeta) job.info.getJobMeta()).setPeriodicity(jobMeta.getPeriodicity());
		job.cancel();
		schedule(job);
		save(job);
	}

	public int getPeriodicity(PeriodicJobMeta jobMeta) throws Exception {
		Job job = getJob(jobMeta.getThreadPoolName(), jobMeta.getRepetitionName());
		if (!(job.info.getJobMeta() instanceof PeriodicJobMeta)) {
			throw new Exception("Repetition " + jobMeta.getRepetitionName() + " is not periodic");
		}
		return ((PeriodicJobMeta) job.info.getJobMeta()).getPeriodicity();
	}

	public synchronized void deleteJob(JobInfo jobInfo) throws Exception {
		remove(getJob(jobInfo.getJobId()));
	}

	public synchronized void deleteRepetition(RepetitiveJobInfo jobInfo) throws Exception {
		remove(getJob(jobInfo.getThreadPoolName(), jobInfo.getRepetitionName()));
	}

	public JSONObject getSchedulerDetails(JobInfo jobInfo) throws Exception {
		Job job = getJob(jobInfo.getJobId());
		RepetitiveJobInfo info = job.info;
		JSONObject details = new JSONObject();
		details.put("jobId", info.getJobId());
		details.put("repName", info.getRepetitionName());
		details.put("jobClass", info.getJobClass());
		details.put("threadPool", info.getThreadPoolName());
		details.put("status", String.valueOf(info.getAdminStatus()));
		if (info.getJobMeta() instanceof PeriodicJobMeta) {
			details.put("repType", "Periodic");
			details.put("periodicity", ((PeriodicJobMeta) info.getJobMeta()).getPeriodicity());
			details.put("reschedulePolicy", String.valueOf(info.getReschedulePolicy()));
		} else if (info.getJobMeta() instanceof CalendarJobMeta) {
			CalendarJobMeta meta = (CalendarJobMeta) info.getJobMeta();
			details.put("repType", "Calendar");
			details.put("time", meta.getHours() + ":" + meta.getMinutes() + ":" + meta.getSeconds());
			details.put("daysOfWeek", new JSONArray(meta.getDaysOfWeek()));
		}
		details.put("lastStartTime", job.lastStartTime);
		details.put("lastEndTime", job.lastEndTime);
		details.put("lastRunStatus", job.lastRunStatus);
		ScheduledFuture<?> future = job.future;
		details.put("nextRunTime", future == null || future.isDone() ? -1 : System.currentTimeMillis() + future.getDelay(TimeUnit.MILLISECONDS));
		return details;
	}

	private Job getJob(long jobId) throws Exception {
		Job job = jobs.get(jobId);
		if (job == null) {
			throw new Exception("No job with id " + jobId);
		}
		return job;
	}

	private Job getJob(String threadPoolName, String repetitionName) throws Exception {
		for (Job job : jobs.values()) {
			if (job.isRepetition(threadPoolName, repetitionName)) {
				return job;
			}
		}
		throw new Exception("No repetition " + repetitionName + " in thread pool " + threadPoolName);
	}

	private void remove(Job job) {
		job.cancel();
		jobs.remove(job.info.getJobId());
		try (Connection connection = RelationalAPI.getInstance().getConnection(); PreparedStatement statement = connection.prepareStatement("DELETE FROM TaskEngineJobs WHERE JOB_ID = ?")) {
			statement.setLong(1, job.info.getJobId());
			statement.executeUpdate();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to delete the job " + job.info.getJobId(), e);
		}
	}

	private ScheduledThreadPoolExecutor getThreadPool(String threadPoolName) {
		return threadPools.computeIfAbsent(String.valueOf(threadPoolName), name -> {
			AtomicInteger count = new AtomicInteger();
			ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(Configuration.getInteger("search.taskengine.threads", 4), runnable -> {
				Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
				thread.setDaemon(true);
				thread.setContextClassLoader(classLoader);
				return thread;
			});
			executor.setRemoveOnCancelPolicy(true);
			return executor;
		});
	}

	private void schedule(Job job) {
		RepetitiveJobInfo info = job.info;
		if (!info.getAdminStatus()) {
			return;
		}
		ScheduledThreadPoolExecutor executor = getThreadPool(info.getThreadPoolName());
		if (info.getJobMeta() instanceof PeriodicJobMeta) {
			long period = ((PeriodicJobMeta) info.getJobMeta()).getPeriodicity();
			if (period <= 0) {
				LOGGER.log(Level.WARNING, "Repetition {0} has no periodicity, not scheduled", new Object[]{info.getRepetitionName()});
				return;
			}
			if (info.getReschedulePolicy() == TaskEngineENUM.ReschedulePolicy.EXECUTION_START_TIME) {
				job.future = executor.scheduleAtFixedRate(() -> run(job), period, period, TimeUnit.SECONDS);
			} else {
				job.future = executor.scheduleWithFixedDelay(() -> run(job), period, period, TimeUnit.SECONDS);
			}
		} else if (info.getJobMeta() instanceof CalendarJobMeta) {
			long delay = getNextRunTime((CalendarJobMeta) info.getJobMeta(), System.currentTimeMillis()) - System.currentTimeMillis();
			job.future = executor.schedule(() -> {
				run(job);
				synchronized (TaskEngineClient.this) {
					if (jobs.get(info.getJobId()) == job && info.getAdminStatus()) {
						schedule(job);
					}
				}
			}, Math.max(delay, 0), TimeUnit.MILLISECONDS);
		} else {
			LOGGER.log(Level.WARNING, "Repetition {0} has no schedule, not scheduled", new Object[]{info.getRepetitionName()});
		}
	}

	private static long getNextRunTime(CalendarJobMeta meta, long now) {
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(now);
		next.set(Calendar.HOUR_OF_DAY, meta.getHours());
		next.set(Calendar.MINUTE, meta.getMinutes());
		next.set(Calendar.SECOND, meta.getSeconds());
		next.set(Calendar.MILLISECOND, 0);
		for (int day = 0; day < 8; day++) {
			if (next.getTimeInMillis() > now && isRunDay(meta.getDaysOfWeek(), next.get(Calendar.DAY_OF_WEEK))) {
				break;
			}
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		return next.getTimeInMillis();
	}

	private static boolean isRunDay(int[] daysOfWeek, int dayOfWeek) {
		if (daysOfWeek.length == 0) {
			return true;
		}
		for (int day : daysOfWeek) {
			if (day == dayOfWeek) {
				return true;
			}
		}
		return false;
	}

	private void run(Job job) {
		RepetitiveJobInfo info = job.info;
		job.lastStartTime = System.currentTimeMillis();
		try {
			AbstractRunnableJob runnableJob = (AbstractRunnableJob) Class.forName(info.getJobClass(), true, classLoader).getDeclaredConstructor().newInstance();
			LOGGER.log(Level.FINE, "Running job {0} ({1}) of class {2}", new Object[]{info.getJobId(), info.getRepetitionName(), info.getJobClass()});
			runnableJob.execute(info.getJobId());
			job.lastRunStatus = "SUCCESS";
		} catch (Throwable t) {
			job.lastRunStatus = "FAILURE: " + t;
			LOGGER.log(Level.SEVERE, "Job " + info.getJobId() + " (" + info.getRepetitionName() + ") of class " + info.getJobClass() + " failed", t);
		} finally {
			job.lastEndTime = System.currentTimeMillis();
		}
	}

	private void load() {
		try (Connection connection = RelationalAPI.getInstance().getConnection(); PreparedStatement statement = connection.prepareStatement("SELECT JOB_INFO FROM TaskEngineJobs"); ResultSet resultSet = statement.executeQuery()) {
			while (resultSet.next()) {
				JSONObject object = new JSONObject(resultSet.getString(1));
				RepetitiveJobInfo info = new RepetitiveJobInfo(object.getLong("jobId"), object.optString("threadPool", null));
				info.setRepetitionName(object.optString("repetitionName", null));
				info.setJobClass(object.optString("jobClass", null));
				info.setAdminStatus(object.getBoolean("adminStatus"));
				info.setTransactionTimeout(object.optInt("transactionTimeout"));
				info.setReschedulePolicy(TaskEngineENUM.ReschedulePolicy.valueOf(object.getString("reschedulePolicy")));
				if ("periodic".equals(object.optString("type"))) {
					PeriodicJobMeta meta = new PeriodicJobMeta(info.getThreadPoolName(), info.getRepetitionName());
					meta.setPeriodicity(object.getInt("periodicity"));
					meta.setIsCommon(object.optBoolean("isCommon"));
					meta.setDescription(object.optString("description", null));
					info.setJobMeta(meta);
				} else if ("calendar".equals(object.optString("type"))) {
					CalendarJobMeta meta = new CalendarJobMeta(info.getThreadPoolName(), info.getRepetitionName());
					meta.setHours(object.getInt("hours"));
					meta.setMinutes(object.getInt("minutes"));
					meta.setSeconds(object.getInt("seconds"));
					JSONArray days = object.getJSONArray("daysOfWeek");
					int[] daysOfWeek = new int[days.length()];
					for (int d = 0; d < daysOfWeek.length; d++) {
						daysOfWeek[d] = days.getInt(d);
					}
					meta.setDaysOfWeek(daysOfWeek);
					meta.setRepetitionType(TaskEngineENUM.RepetitionType.valueOf(object.getString("repetitionType")));
					meta.setDescription(object.optString("description", null));
					info.setJobMeta(meta);
				}
				Job job = new Job(info);
				jobs.put(info.getJobId(), job);
				schedule(job);
			}
			LOGGER.log(Level.INFO, "{0} jobs loaded", new Object[]{jobs.size()});
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to read the jobs", e);
		}
	}

	private void save(Job job) {
		RepetitiveJobInfo info = job.info;
		JSONObject object = new JSONObject();
		object.put("jobId", info.getJobId());
		object.put("threadPool", info.getThreadPoolName());
		object.put("repetitionName", info.getRepetitionName());
		object.put("jobClass", info.getJobClass());
		object.put("adminStatus", info.getAdminStatus());
		object.put("transactionTimeout", info.getTransactionTimeout());
		object.put("reschedulePolicy", String.valueOf(info.getReschedulePolicy()));
		if (info.getJobMeta() instanceof PeriodicJobMeta) {
			PeriodicJobMeta meta = (PeriodicJobMeta) info.getJobMeta();
			object.put("type", "periodic");
			object.put("periodicity", meta.getPeriodicity());
			object.put("isCommon", meta.isCommon());
			object.put("description", meta.getDescription());
		} else if (info.getJobMeta() instanceof CalendarJobMeta) {
			CalendarJobMeta meta = (CalendarJobMeta) info.getJobMeta();
			object.put("type", "calendar");
			object.put("hours", meta.getHours());
			object.put("minutes", meta.getMinutes());
			object.put("seconds", meta.getSeconds());
			object.put("daysOfWeek", new JSONArray(meta.getDaysOfWeek()));
			object.put("repetitionType", String.valueOf(meta.getRepetitionType()));
			object.put("description", meta.getDescription());
		}
		try (Connection connection = RelationalAPI.getInstance().getConnection(); PreparedStatement statement = connection.prepareStatement("REPLACE INTO TaskEngineJobs (JOB_ID, JOB_INFO) VALUES (?, ?)")) {
			statement.setLong(1, info.getJobId());
			statement.setString(2, object.toString());
			statement.executeUpdate();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to store the job " + info.getJobId(), e);
		}
	}

	private static final class Job {

		private final RepetitiveJobInfo info;

		private volatile ScheduledFuture<?> future;

		private volatile long lastStartTime = -1;

		private volatile long lastEndTime = -1;

		private volatile String lastRunStatus = "NOT RUN";

		private Job(RepetitiveJobInfo info) {
			this.info = info;
		}

		private boolean isRepetition(String threadPoolName, String repetitionName) {
			return repetitionName != null && repetitionName.equals(info.getRepetitionName()) && String.valueOf(threadPoolName).equals(String.valueOf(info.getThreadPoolName()));
		}

		private void cancel() {
			if (future != null) {
				future.cancel(false);
				future = null;
			}
		}
	}
}
