/*
 * Forwards index-status notifications to KafkaProducerThread only while
 * SearchGridUtil.dataCollectionSearchService is set; otherwise the call does nothing. The flag is
 * read on every call, so a change to it applies to the next notification.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.zoho.search.analytics.KafkaProducerThread;
import com.adventnet.zoho.search.plugin.IndexStatusNotifier;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.List;

public class DefaultIndexStatusNotifier implements IndexStatusNotifier {

    @Override
    public void produceIndexNotifyId(String serviceName, String storeName, List<Long> notifyIds, SearchDFSConstants.IndexStatus status) {
        if(SearchGridUtil.dataCollectionSearchService) {
            KafkaProducerThread.produceIndexNotifyId(serviceName, storeName, notifyIds, status);
        }
    }
}
