/*
 * Plugs the on-premise admin request handler into the shared admin page servlet by overriding the
 * handler factory method that the servlet calls.
 */
package com.adventnet.zoho.admin.servlet;

import com.adventnet.zoho.admin.handler.MEOPAdminPageRequestHandler;
import com.adventnet.zoho.search.admin.AdminPageRequestHandler;
import com.adventnet.zoho.search.admin.AdminPageServlet;

/**
 * Admin page servlet for the on-premise setup.
 */
public class MEOPAdminPageServlet extends AdminPageServlet {

	@Override
	protected AdminPageRequestHandler getHandler(){
		// A new handler is built on every call; nothing is cached or shared between calls.
		AdminPageRequestHandler handler = new MEOPAdminPageRequestHandler();
		return handler;
	}
}
