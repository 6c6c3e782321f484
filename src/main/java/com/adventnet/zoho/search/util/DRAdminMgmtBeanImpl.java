/*
 * Admin management bean that replaces the base default criteria with a filter on the given table's
 * IS_PROCESSED_IN_MAIN column against the value 1.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.zoho.search.bean.AdminMgmtBean;

public class DRAdminMgmtBeanImpl extends AdminMgmtBeanImpl implements AdminMgmtBean {

  @Override
  protected Criteria getDefaultCriteria (String indexOperationTableName) 
  {
    return new Criteria(new Column(indexOperationTableName, "IS_PROCESSED_IN_MAIN"), Integer.valueOf(1), 0);
  }

}
