package com.adventnet.zoho.admin.handler;

import com.adventnet.zoho.search.admin.AdminAuthorizationActionHandler;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * MEOP implementation of {@code AdminAuthorizationActionHandler}.
 */
public class MEOPAdminAuthorizationActionHandler extends AdminAuthorizationActionHandler
{

	/**
	 * @see com.adventnet.zoho.search.admin.AdminAuthorizationActionHandler#fetchAllowedDCForGivenEmail(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.String, java.util.HashMap)
	 */
	@Override
	public void fetchAllowedDCForGivenEmail(HttpServletRequest request,
			HttpServletResponse response, String action,
			HashMap<String, String> auditProp) throws Exception
	{
		// Not needed for MEOP.
	}

}
