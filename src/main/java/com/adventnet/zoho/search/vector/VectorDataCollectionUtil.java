/*
 * Flattens the counters and timings gathered in a VectorLogTypeObject for one vector batch index
 * call into a map and hands it to the stats client under the "vectorizer" type. The getters
 * compute overallChangesCount and avgChunkDocPerParentDoc at this point, so the object should be
 * fully collected before this is called.
 */
package com.adventnet.zoho.search.vector;

import com.adventnet.zoho.search.internal.ZSComponent;

import java.util.HashMap;

public class VectorDataCollectionUtil {

    public static void collectVectorLogs(VectorLogTypeObject vectorLogTypeObject) throws Exception {

        HashMap message = new HashMap();

        message.put("serviceName", vectorLogTypeObject.getServiceName());
        message.put("storeName", vectorLogTypeObject.getStoreName());
        message.put("parentDocChangesCount", vectorLogTypeObject.getParentDocChangesCount());
        message.put("chunkingTime", vectorLogTypeObject.getChunkingTime());
        message.put("chunkDocChangesCount", vectorLogTypeObject.getChunkDocChangesCount());
        message.put("overallChangesCount", vectorLogTypeObject.getOverallChangesCount());
        message.put("avgChunkDocPerParentDoc", vectorLogTypeObject.getAvgChunkDocPerParentDoc());
        message.put("fileFieldContentReadTime", vectorLogTypeObject.getFileFieldContentReadTime());
        message.put("vectorPreProcessingTime", vectorLogTypeObject.getVectorPreProcessingTime());
        message.put("vectorizerTime", vectorLogTypeObject.getVectorizerTime());
        message.put("vectorContentWriteTime", vectorLogTypeObject.getVectorContentWriteTime());
        message.put("totalBytesWritten", vectorLogTypeObject.getTotalBytesWritten());
        message.put("overallTimeTaken", vectorLogTypeObject.getOverallTimeTaken());

        // Any exception from the stats client propagates to the caller, since the method declares
        // throws Exception.
        ZSComponent.getStatsClient().log("vectorizer", message);
    }

}
