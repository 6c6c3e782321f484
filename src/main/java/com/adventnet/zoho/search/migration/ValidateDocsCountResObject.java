/*
 * Holds one side's document-count result for an account: store and service name, a total count (-1
 * when validation could not run) and per-block JSON.
 */
package com.adventnet.zoho.search.migration;

import org.json.JSONObject;

public class ValidateDocsCountResObject
{
    public String storename;
    public String servicename;
    public Integer totalDocsCount;
    public JSONObject blockVsReplCountInfo;

    public ValidateDocsCountResObject(String storename, String servicename, Integer totalDocsCount, JSONObject blockVsReplCountInfo)
    {
        this.storename = storename;
        this.servicename = servicename;
        this.totalDocsCount = totalDocsCount;
        this.blockVsReplCountInfo = blockVsReplCountInfo;
    }
}
