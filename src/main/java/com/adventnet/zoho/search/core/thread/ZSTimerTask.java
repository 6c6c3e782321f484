/*
 * Starts the timer tasks that TimerXMLLoader loaded, creating one ZSTimerTask per eligible entry.
 * initTimerTask treats each entry's task name as a TimerTask class and creates it through its
 * no-argument constructor. It then schedules the task with the configured delay and period, which
 * Timer reads as milliseconds. Scheduling is skipped when SearchGridUtil.isReadOnlyMode is set.
 */
package com.adventnet.zoho.search.core.thread;

import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZSTimerTask extends Timer {

	private static final Logger LOGGER 						= Logger.getLogger(ZSTimerTask.class.getName());
	
	public static void initTimerTask(){
		for(String key :TimerXMLLoader.TimerTaskDataMap.keySet()){		
			// Errors are caught per entry, so a bad class name or invalid timing is logged and the
			// remaining tasks still start.
			try{
				TimerTaskConfig info = TimerXMLLoader.TimerTaskDataMap.get(key);
				String timerTaskClassName = info.getTimerTaskName();
				if (isTimerTaskEligible(info)) {
			
					Class<?> clazz = Class.forName(timerTaskClassName);
					if (TimerTask.class.isAssignableFrom(clazz)) {
						TimerTask timerTaskInstance = (TimerTask) clazz.getDeclaredConstructor().newInstance();
						ZSTimerTask timer = new ZSTimerTask();
						// Any schedule type other than scheduleAtFixedRate (compared ignoring
						// case) falls back to fixed-delay scheduling.
						if(info.getScheduleType().equalsIgnoreCase("scheduleAtFixedRate")){
							timer.scheduleAtFixedRate(timerTaskInstance, info.getTimeDelay(), info.getTimePeriod(), info.getTimerTaskName());
						}else{
							timer.schedule(timerTaskInstance, info.getTimeDelay(), info.getTimePeriod(), info.getTimerTaskName());
						}
					} else {
					throw new IllegalArgumentException(timerTaskClassName + " incorrect timer Task Name");
					} 
				}
			}catch(Exception e){
				LOGGER.log(Level.SEVERE,"Execption while Initiating ZStimer task",e);
			}			
		}
	}

	private static boolean isTimerTaskEligible(TimerTaskConfig info) {
		if (info.getServerEligibleMode().equalsIgnoreCase("all")) {
			return true;
		}

        // Grid names come from a comma-separated setting and are trimmed, and with no setting the
        // list is empty. For example, "g1, g2" checked against gridsList {g2} returns true under
        // include and false under any other mode.
        String gridConfig = com.zoho.conf.Configuration.getString("search.grid.name");
        String[] grids = gridConfig != null ? gridConfig.split(",") : new String[0];

        if (info.getServerEligibleMode().equalsIgnoreCase("include")) {
            for (String grid : grids) {
                if (info.gridsList.contains(grid.trim())) return true;
            }
            return false;
        }
        // Every mode other than all and include, including an empty one, acts as an exclude list.
        for (String grid : grids) {
            if (info.gridsList.contains(grid.trim())) return false;
        }
		return true;
    }
	
	public void schedule(TimerTask task,int timeDelay,int timePeriod,String taskName) {
		
		if(!SearchGridUtil.isReadOnlyMode) {
			super.schedule(task, timeDelay, timePeriod);
			LOGGER.log(Level.INFO, "{0} initiated successfully" ,new Object[]{taskName}); 
		}
	}
	
	public void scheduleAtFixedRate(TimerTask task,int timeDelay,int timePeriod,String taskName) {
		
		if(!SearchGridUtil.isReadOnlyMode) {
			super.scheduleAtFixedRate(task, timeDelay, timePeriod);
			LOGGER.log(Level.INFO, "{0} initiated successfully" ,new Object[]{taskName}); 
		}
	}
}
