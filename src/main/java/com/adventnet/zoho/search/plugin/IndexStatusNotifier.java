/*
 * One callback receiving two id strings, a list of Long ids and an IndexStatus.
 */
package com.adventnet.zoho.search.plugin;

import com.adventnet.zoho.search.util.SearchDFSConstants;

import java.util.List;

public interface IndexStatusNotifier {
    
     void produceIndexNotifyId(String sqlId, String sourceId, List<Long> notifyIds, SearchDFSConstants.IndexStatus status);
}
