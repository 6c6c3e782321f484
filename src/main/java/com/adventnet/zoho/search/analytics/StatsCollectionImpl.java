/*
 * Reports per-chunk-type indexing statistics after an indexing run, then signals completion for
 * any notify ids. For each chunk type in the count map it works out that type's share of the
 * indexing time and logs the bulk criteria types. When this node collects data and the config flag
 * is on, it also hands the figures to KafkaProducerThread. Afterwards it sends the notify ids as
 * COMPLETED through the plugin's IndexStatusNotifier and empties the caller's map.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.zoho.search.index.IndexLatencyObject;
import com.adventnet.zoho.search.plugin.IndexStatusNotifier;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StatsCollectionImpl implements StatsCollectionHandler{
    
    private static final Logger LOGGER =  Logger.getLogger(StatsCollectionImpl.class.getName());
    
    public StatsCollectionImpl(){

    }
    
    @Override
    public void collectIndexStats(String serviceName, String indexKey, String moduleId, int totalChangesCount,
        HashMap<Integer,Integer> chunkTypeVsCount, long indexingTime, int docsCount, int modifiedCount, List<Long> notifyIds,
        IndexLatencyObject indexLatencyObject
    ) {
        // totalChangesCount must be non-zero, because each pass divides by it as a long and a zero
        // divisor throws ArithmeticException.
        for(Integer chunkType: chunkTypeVsCount.keySet()){
            
            int chunkTypeCount=chunkTypeVsCount.get(chunkType);
            if(chunkType == 3 || chunkType ==  4 || chunkType == 18){
                LOGGER.log(Level.INFO,
                    " DELETECRITERIA OR UPDATECRITERIA OR PK_BASED_BULK_DELETE "
                        + "serviceName === {0} storename ==== {1} chunkType === {2} == Changes count:  == {3} Time Taken : {4}",
                    new Object[]{serviceName,indexKey,chunkType,chunkTypeCount,(int)(indexingTime/totalChangesCount)*chunkTypeCount});
            }
            
            if(SearchGridUtil.dataCollectionSearchService){
                // The cast applies to the per-change average before the multiplication, so the
                // fraction is dropped first: 1000 ms over 40 changes gives 25 per change, and
                // times 8 chunks of this type gives 200.
                int indexTimePerChunkType=(int)(indexingTime/totalChangesCount)*chunkTypeCount;
                // Each latency falls back to -1 when no latency object was passed.
                long indexLatency = indexLatencyObject == null ? -1L : indexLatencyObject.getIndexLatency();
                long overAllLatency = indexLatencyObject == null ? -1L : indexLatencyObject.getOverAllLatency();
                long crawlLatency = indexLatencyObject == null ? -1L : indexLatencyObject.getCrawlLatency();
                // The flag is read on every pass of the loop and counts as false when the key is
                // not configured.
                boolean enableIndexStatsCollection=Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-index-stats-collection", "false"));
                if(enableIndexStatsCollection){
                    KafkaProducerThread.updateIndexDataForService(serviceName,indexKey,chunkType,chunkTypeCount,indexTimePerChunkType,indexLatency,overAllLatency,crawlLatency);
                }
            }
        }
        if(notifyIds!=null && notifyIds.size()>0){
            IndexStatusNotifier indexStatusNotifier=PluginProvider.getIndexStatusNotifier();
            indexStatusNotifier.produceIndexNotifyId(serviceName,indexKey,notifyIds,SearchDFSConstants.IndexStatus.COMPLETED);
        }
        
        // Clearing changes the caller's own map, so the caller must not rely on its contents after
        // this call.
        chunkTypeVsCount.clear();
    }
    
}
