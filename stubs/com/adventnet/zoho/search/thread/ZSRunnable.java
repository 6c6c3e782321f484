/*
 * Stand-in for the search grid's base task: a java.lang.Runnable whose run() runs the subclass's
 * execute(), so it can be handed to any ExecutorService. The task runs as the signed-in user (and
 * request) of the thread that created it, as the sign-in stand-in (IAMUtil) keeps them.
 */
package com.adventnet.zoho.search.thread;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;

public abstract class ZSRunnable implements Runnable {

	private final HttpServletRequest request = IAMUtil.getCurrentRequest();

	private final User user = IAMUtil.getCurrentUser();

	public abstract void execute();

	@Override
	public void run() {
		HttpServletRequest previousRequest = IAMUtil.getCurrentRequest();
		User previousUser = IAMUtil.getCurrentUser();
		IAMUtil.setCurrent(request, user);
		try {
			execute();
		} finally {
			IAMUtil.setCurrent(previousRequest, previousUser);
		}
	}
}
