/*
 * Carries one timer entry from timer-task.xml: the task name, start delay, period, schedule type,
 * an eligibility mode and the set of grid names that mode applies to. The constructor and
 * gridsList are package-private, so only code in this package builds the object and reads the grid
 * set directly.
 */
package com.adventnet.zoho.search.core.thread;

import java.util.HashSet;

public class TimerTaskConfig  {
	private int timePeriod;
	private int timeDelay;
	private String timerTaskName;
	private String scheduleType;
	private String serverEligibleMode;
	HashSet<String> gridsList;
	TimerTaskConfig(String timerTaskName,int timeDelay,int timePeriod,String scheduleType,String serverEligibleMode,HashSet<String> gridsList) {

		this.timeDelay = timeDelay;
		this.timePeriod = timePeriod;
		this.timerTaskName = timerTaskName;
		this.scheduleType = scheduleType;
		this.serverEligibleMode = serverEligibleMode;
		this.gridsList = gridsList;
	}

	public int getTimePeriod () {
		return this.timePeriod;
	}

	public int getTimeDelay () {
		return this.timeDelay;
	}

	public String getTimerTaskName () {
		return this.timerTaskName;
	}

	public String getServerEligibleMode(){
		return this.serverEligibleMode;
	}

	public String getScheduleType(){
		return this.scheduleType;
	}

	public void setTimeDelay (int timeDelay) {

		this.timeDelay = timeDelay;
	}

	/**
	 * Despite its name, this sets timerTaskName, which ZSTimerTask also loads as a class name.
	 */
	public void setTimerTask (String timerTaskName) {

		this.timerTaskName = timerTaskName;
	}	

	public void setTimePeriod (int timePeriod) {

		this.timePeriod = timePeriod;
	}	

}
