/*
 * Stand-in for the task engine's schedule of a repetition that runs every so many seconds.
 */
package com.adventnet.zoho.search.taskengine.object;

public class PeriodicJobMeta {

	private final String threadPoolName;

	private final String repetitionName;

	private int periodicity;

	private boolean isCommon;

	private String description;

	public PeriodicJobMeta(String threadPoolName, String repetitionName) {
		this.threadPoolName = threadPoolName;
		this.repetitionName = repetitionName;
	}

	public String getThreadPoolName() {
		return threadPoolName;
	}

	public String getRepetitionName() {
		return repetitionName;
	}

	public int getPeriodicity() {
		return periodicity;
	}

	public void setPeriodicity(int periodicity) {
		this.periodicity = periodicity;
	}

	public boolean isCommon() {
		return isCommon;
	}

	public void setIsCommon(boolean isCommon) {
		this.isCommon = isCommon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
