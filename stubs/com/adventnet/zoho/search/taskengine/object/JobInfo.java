/*
 * Stand-in for the task engine's key of a job: its id and the thread pool it runs in.
 */
package com.adventnet.zoho.search.taskengine.object;

public class JobInfo {

	private final long jobId;

	private final String threadPoolName;

	public JobInfo(long jobId, String threadPoolName) {
		this.jobId = jobId;
		this.threadPoolName = threadPoolName;
	}

	public long getJobId() {
		return jobId;
	}

	public String getThreadPoolName() {
		return threadPoolName;
	}
}
