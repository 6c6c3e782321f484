/*
 * Stand-in for the search grid's base task: a java.lang.Runnable whose run() runs the subclass's
 * execute(), so it can be handed to any ExecutorService.
 */
package com.adventnet.zoho.search.thread;

public abstract class ZSRunnable implements Runnable {

	public abstract void execute();

	@Override
	public void run() {
		execute();
	}
}
