/*
 * Creates a bounded thread pool named "Data Collection" once, at class load, with thread and queue
 * sizes from SearchGridConstants, and accepts work through executeTask. With the standard abort
 * policy, a submission the pool cannot take is logged and dropped rather than passed to the
 * caller.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.taskengine.inmemory.TaskExecutor;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InMemoryTaskExecutorHandler {

    private static final Logger LOGGER = Logger.getLogger(InMemoryTaskExecutorHandler.class.getName());
    private static TaskExecutor taskExecutor = null;

    static {
		try{
			TaskExecutor.newExecutor("Data Collection",
					SearchGridConstants.inMemoryTaskThreadPoolSize,
					SearchGridConstants.inMemoryTaskQueueSize,
					new ThreadPoolExecutor.AbortPolicy());
			// If setup throws, the error is logged at INFO and taskExecutor stays null.
			taskExecutor = TaskExecutor.getExecutor("Data Collection");
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO,"Inside Data Collection taskexecutor initialization-->",e);
		}
	}

    public static void executeTask(Thread t) throws Exception{
		try {
			taskExecutor.submit(t);               
		}  catch (RejectedExecutionException ree) {
			LOGGER.log(Level.WARNING,"Data Collection Thread Pool is full -->",ree);                   
		}
	}
    }
