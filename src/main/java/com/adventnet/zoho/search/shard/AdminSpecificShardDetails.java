/*
 * Gives static access to shard account and module listings: each call looks up the
 * IndexShardMgmtBean registered under searchdb afresh and returns the JSONArray that bean
 * produces.
 */
package com.adventnet.zoho.search.shard;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.IndexShardMgmtBean;

import org.json.JSONArray;

public class AdminSpecificShardDetails {
    public static JSONArray getShardAccountsInfo() throws Exception
    {
        IndexShardMgmtBean indexShardMgmtBean = (IndexShardMgmtBean)BeanUtil.lookup("IndexShardMgmtBean", "searchdb");
        return indexShardMgmtBean.getShardAccountsInfo();
    }
    public static JSONArray getShardModulesInfo() throws Exception
    {
        IndexShardMgmtBean indexShardMgmtBean = (IndexShardMgmtBean)BeanUtil.lookup("IndexShardMgmtBean", "searchdb");
        return indexShardMgmtBean.getShardModulesInfo();
    }
    /**
     * Passes the service and store names through to the bean to narrow the module listing.
     */
    public static JSONArray getShardModulesInfo(String servicename, String storename) throws Exception
    {
        IndexShardMgmtBean indexShardMgmtBean = (IndexShardMgmtBean)BeanUtil.lookup("IndexShardMgmtBean", "searchdb");
        return indexShardMgmtBean.getShardModulesInfo(servicename, storename);
    }
}
