/*
 * Adapts the admin page request handler in three ways. It builds the current user from the
 * authentication credential. It answers the getSchmaNameDetails post action itself with a fixed
 * schema map and service lists, and passes any other post action to the base handler. It also
 * supplies its own management and authorization action handlers, whose overridden methods do
 * nothing.
 */
package com.adventnet.zoho.admin.handler;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.zoho.search.admin.AdminAuthorizationActionHandler;
import com.adventnet.zoho.search.admin.AdminMgmtActionHandler;
import com.adventnet.zoho.search.admin.AdminPageRequestHandler;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.admin.UserObject;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * MEOP implementation of {@code AdminPageRequestHandler}.
 */
public class MEOPAdminPageRequestHandler extends AdminPageRequestHandler
{

	private static final Logger LOGGER = Logger
			.getLogger(MEOPAdminPageRequestHandler.class.getName());

	/**
	 * @see com.adventnet.zoho.search.admin.AdminPageRequestHandler#getUserObj(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public UserObject getUserObj(HttpServletRequest request)
	{
		UserObject userObject = new UserObject();
		// Failures while reading the credential are only logged, so the caller may get a user
		// object with some or none of its fields set.
		try
		{
			Credential userCredential = AuthUtil.getUserCredential();
			userObject.setUserId("" + userCredential.getUserId());
			userObject.setMailId(AuthUtil.getEmailId(userCredential.getUserId()));
			userObject.setUserRole(getUserRole(request));
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while getting user object", e);
		}
		return userObject;
	}

	/**
	 * @see com.adventnet.zoho.search.admin.AdminPageRequestHandler#processPostRequestActions(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void processPostRequestActions(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String action = request.getParameter("action");
		if (action.equals("getSchmaNameDetails"))
		{
			List serviceNames = SearchGridUtil.getIndexingEnabledServices();
			List<String> normalServices = SearchGridUtil.getNormalServicesList();
			// Keeps only the normal services that also have indexing enabled, for example normal
			// [a, b] and enabled [b, c] leave [b]; retainAll edits the returned list object
			// itself.
			normalServices.retainAll(serviceNames);
			JSONObject resObj = new JSONObject();
			JSONObject schema = new JSONObject();
			// The schema map has a single entry, key "0" mapped to searchdb.
			schema.put("0", "searchdb");
			resObj.put("SchmaName" , schema);
			resObj.put("servicesName" , serviceNames);
			// Delta, parent and parent-to-delta entries are sent as an empty list or map in this
			// handler.
			resObj.put("deltaServices", new ArrayList());
			resObj.put("normalServices", normalServices);
			resObj.put("parentServices", new ArrayList());
			resObj.put("parentVsDeltaMap", new HashMap());
			resObj.put("commonIndexBlockServices", SearchGridUtil.getCommonIndexBlockServices());
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
		}
		else
		{
			super.processPostRequestActions(request, response);
		}
	}

	/**
	 * @see com.adventnet.zoho.search.admin.AdminPageRequestHandler#getAdminMgmtActionHandler()
	 */
	@Override
	protected AdminMgmtActionHandler getAdminMgmtActionHandler()
	{
		// Each call returns a new handler instance, and the handlers returned here leave their
		// overridden methods empty.
		return new MEOPAdminMgmtActionHandler();
	}

	/**
	 * @see com.adventnet.zoho.search.admin.AdminPageRequestHandler#getAdminAuthorizationActionHandler()
	 */
	@Override
	protected AdminAuthorizationActionHandler getAdminAuthorizationActionHandler()
	{
		return new MEOPAdminAuthorizationActionHandler();
	}

}
