/*
 * Runs the same shard-limited copy in the other direction, reporting client type 3 with remote
 * client 2 and replaying queued delta changes through the main index bean instead of the DR one.
 * All other steps are inherited from ShardsCopyToDR.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;

import java.util.List;

public class ShardsCopyToMain extends ShardsCopyToDR {

    ShardsCopyToMain(List<String> selectedShardPaths, String[] moduleArray) {
        super(selectedShardPaths, moduleArray);
    }

    @Override
    protected int getClientType() {
        return 3;
    }

    @Override
    protected int getRemoteClient() {
        return 2;
    }
    
    @Override
    protected void handleDeltaChangesInQueue(String storeName, String serviceName) throws Exception {
        String[] moduleArray = this.getModuleArray();
        IndexBean indexBean = IndexEngineProcessUtil.getIndexBean(storeName, serviceName);
        indexBean.handleChangesInDRTable(serviceName, storeName, true, moduleArray);
    }
}
