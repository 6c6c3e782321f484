/*
 * Stand-in for the task engine's description of a repeating job: its id and thread pool, the
 * repetition's name and schedule (a PeriodicJobMeta or a CalendarJobMeta), the job class, whether
 * the administrator has it enabled, the transaction timeout and the reschedule policy.
 */
package com.adventnet.zoho.search.taskengine.object;

public class RepetitiveJobInfo {

	private final long jobId;

	private final String threadPoolName;

	private String repetitionName;

	private Object jobMeta;

	private String jobClass;

	private boolean adminStatus = true;

	private int transactionTimeout;

	private TaskEngineENUM.ReschedulePolicy reschedulePolicy = TaskEngineENUM.ReschedulePolicy.EXECUTION_FINISH_TIME;

	public RepetitiveJobInfo(String threadPoolName) {
		this(-1, threadPoolName);
	}

	public RepetitiveJobInfo(long jobId, String threadPoolName) {
		this.jobId = jobId;
		this.threadPoolName = threadPoolName;
	}

	public long getJobId() {
		return jobId;
	}

	public String getThreadPoolName() {
		return threadPoolName;
	}

	public String getRepetitionName() {
		return repetitionName;
	}

	public void setRepetitionName(String repetitionName) {
		this.repetitionName = repetitionName;
	}

	public Object getJobMeta() {
		return jobMeta;
	}

	public void setJobMeta(PeriodicJobMeta jobMeta) {
		this.jobMeta = jobMeta;
	}

	public void setJobMeta(CalendarJobMeta jobMeta) {
		this.jobMeta = jobMeta;
	}

	public String getJobClass() {
		return jobClass;
	}

	public void setJobClass(String jobClass) {
		this.jobClass = jobClass;
	}

	public boolean getAdminStatus() {
		return adminStatus;
	}

	public void setAdminStatus(boolean adminStatus) {
		this.adminStatus = adminStatus;
	}

	public int getTransactionTimeout() {
		return transactionTimeout;
	}

	public void setTransactionTimeout(int transactionTimeout) {
		this.transactionTimeout = transactionTimeout;
	}

	public TaskEngineENUM.ReschedulePolicy getReschedulePolicy() {
		return reschedulePolicy;
	}

	public void setReschedulePolicy(TaskEngineENUM.ReschedulePolicy reschedulePolicy) {
		this.reschedulePolicy = reschedulePolicy;
	}
}
