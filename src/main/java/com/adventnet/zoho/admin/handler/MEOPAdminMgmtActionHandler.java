package com.adventnet.zoho.admin.handler;

import com.adventnet.zoho.search.admin.AdminMgmtActionHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * MEOP implementation of {@code AdminMgmtActionHandler}.
 */
public class MEOPAdminMgmtActionHandler extends AdminMgmtActionHandler
{

	/**
	 * @see com.adventnet.zoho.search.admin.AdminMgmtActionHandler#getDynamicCallbackConfiguration(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.String, java.lang.String)
	 */
	@Override
	public void getDynamicCallbackConfiguration(HttpServletRequest request,
			HttpServletResponse response, String action, String service)
			throws Exception
	{
		// Not needed for MEOP.
	}

}
