/*
 * Stand-in for the task engine's constants: how a calendar job repeats and from when the next
 * run of a periodic job is counted.
 */
package com.adventnet.zoho.search.taskengine.object;

public class TaskEngineENUM {

	public enum RepetitionType {
		DAILY
	}

	public enum ReschedulePolicy {
		EXECUTION_START_TIME,
		EXECUTION_FINISH_TIME
	}
}
