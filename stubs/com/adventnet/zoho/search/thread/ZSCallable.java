/*
 * Stand-in for the search grid's base task with a result: a java.util.concurrent.Callable whose
 * call() runs the subclass's execute(), so it can be handed to any ExecutorService.
 */
package com.adventnet.zoho.search.thread;

import java.util.concurrent.Callable;

public abstract class ZSCallable implements Callable<Object> {

	public abstract Object execute() throws Exception;

	@Override
	public Object call() throws Exception {
		return execute();
	}
}
