/*
 * Inherits the base admin management bean and overrides only getDCInfo, which returns null for
 * every zuid.
 */
package com.adventnet.zoho.admin.util;

import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.util.AdminMgmtBeanImpl;

public class MEOPAdminMgmtBeanImpl  extends AdminMgmtBeanImpl implements AdminMgmtBean 
{

	@Override
	public String getDCInfo(long zuid) throws Exception
	{
		return null;
	}

}
