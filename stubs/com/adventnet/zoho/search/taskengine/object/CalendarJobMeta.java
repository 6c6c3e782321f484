/*
 * Stand-in for the task engine's schedule of a repetition that runs at a time of day, on the
 * given days of the week (java.util.Calendar numbering, 1 = Sunday) or every day when none are given.
 */
package com.adventnet.zoho.search.taskengine.object;

public class CalendarJobMeta {

	private final String threadPoolName;

	private final String repetitionName;

	private int hours;

	private int minutes;

	private int seconds;

	private int[] daysOfWeek = new int[0];

	private String description;

	private TaskEngineENUM.RepetitionType repetitionType = TaskEngineENUM.RepetitionType.DAILY;

	public CalendarJobMeta(String threadPoolName, String repetitionName) {
		this.threadPoolName = threadPoolName;
		this.repetitionName = repetitionName;
	}

	public String getThreadPoolName() {
		return threadPoolName;
	}

	public String getRepetitionName() {
		return repetitionName;
	}

	public int getHours() {
		return hours;
	}

	public void setHours(int hours) {
		this.hours = hours;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public int[] getDaysOfWeek() {
		return daysOfWeek;
	}

	public void setDaysOfWeek(int[] daysOfWeek) {
		this.daysOfWeek = daysOfWeek == null ? new int[0] : daysOfWeek;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public TaskEngineENUM.RepetitionType getRepetitionType() {
		return repetitionType;
	}

	public void setRepetitionType(TaskEngineENUM.RepetitionType repetitionType) {
		this.repetitionType = repetitionType;
	}
}
