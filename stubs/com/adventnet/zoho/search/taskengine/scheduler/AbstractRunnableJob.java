/*
 * Stand-in for the task engine's base of a job class: the engine makes one with the no-argument
 * constructor for each run and calls execute with the job id (see TaskEngineClient).
 */
package com.adventnet.zoho.search.taskengine.scheduler;

public abstract class AbstractRunnableJob {

	public abstract void execute(long jobId) throws Exception;
}
