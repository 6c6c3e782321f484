/*
 * Finds the most heavily loaded accounts in each indexing-enabled service and registers them with
 * OffloadAccountsInfo. It covers the main live and main shard indexes, and the two DR indexes as
 * well when DR is enabled. execute reads the account and change limits once and then calls
 * findAndLoadIndexOverload for each index type. That method picks the index bean through
 * getIndexBeanForOverloadType, keeps only accounts whose shard-wise state matches the index type,
 * and tags each one through getOverloadType. It then hands a per-service list to
 * OffloadAccountsInfo under the stage from getStageForAccount: 2 for main, 3 for DR.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ProcessOverloadedIndexChanges extends AbstractRunnableJob
{
    private static final Logger LOGGER = Logger.getLogger(ProcessOverloadedIndexChanges.class.getName());

    /**
     * The index type decides two things: which bean name is queried for top accounts, and whether
     * sharded or non-sharded accounts are kept.
     */
    private enum INDEX_TYPE
    {
        MAIN_LIVE_INDEX,
        MAIN_SHARD_INDEX,
        DR_LIVE_INDEX,
        DR_SHARD_INDEX
    }
    
	@Override
	public void execute(long jobID) throws Exception 
	{
        LOGGER.log(Level.FINE,"Executing process changes from services task  :jobID :"+jobID);
        List servicesList = SearchGridUtil.getIndexingEnabledServices();

        // Both limits come from configuration, with the constants as defaults. A non-numeric
        // configured value throws here, before any index type is processed.
        int accountsLimit = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.indexOverloadAccountsLimit,""+SearchGridConstants.indexOverloadAccountsLimit));
        int changesLimit  = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.indexOverloadChangesLimit,""+SearchGridConstants.indexOverloadChangesLimit));

        // Each call catches its own Throwable, so a failure while loading one index type does not
        // stop the later calls.
        findAndLoadIndexOverload(servicesList, accountsLimit, changesLimit, INDEX_TYPE.MAIN_LIVE_INDEX);
        findAndLoadIndexOverload(servicesList, accountsLimit, changesLimit, INDEX_TYPE.MAIN_SHARD_INDEX);

        if(SearchGridUtil.isDREnabled)
        {
            findAndLoadIndexOverload(servicesList, accountsLimit, changesLimit, INDEX_TYPE.DR_LIVE_INDEX);
            findAndLoadIndexOverload(servicesList, accountsLimit, changesLimit, INDEX_TYPE.DR_SHARD_INDEX);
        }
	}

	private void findAndLoadIndexOverload(List servicesList,int accountsLimit,int changesLimit, INDEX_TYPE index_type)
    {
        try
        {
            for(int i=0;i<servicesList.size();i++)
            {
                // A fresh map for each service means every addOverloadAccountInfo call carries
                // exactly one service entry.
                HashMap<String, List<HashMap>> serviceVsOverloadList = new HashMap<>();
                String serviceName = (String)servicesList.get(i);
                // Every enum constant has a case in getIndexBeanForOverloadType, so its default
                // branch is not reached for these four values.
                ArrayList<JSONObject> topLoadedAccounts = IndexUtil.getIndexTopLoadedAccountsInCurrGrp(serviceName,getIndexBeanForOverloadType(index_type),accountsLimit,changesLimit);
                String forceEnabledService = SearchGridUtil.getConfValue("force-index-overload-enabled-service", "");
                if(forceEnabledService.equalsIgnoreCase(serviceName))
                {
                    // StringUtils.split drops empty tokens, so an empty or comma-only setting adds
                    // nothing. Forced stores are appended even if they are already in the top
                    // list, which can give duplicate entries.
                    List<String> forceEnabledStoreNameList = Arrays.asList(StringUtils.split(SearchGridUtil.getConfValue("force-index-overload-storenames", ""), ","));
                    for(String storeName :  forceEnabledStoreNameList)
                    {
                        JSONObject obj = new JSONObject();
                        obj.put("storeName", storeName);
                        // Forced entries get a fixed count of 10000 and an overload count of 0, so
                        // their CHANGE_COUNT below becomes "10000".
                        obj.put("count","10000");
                        obj.put("overloadCount","0");
                        topLoadedAccounts.add(obj);
                    }
                }
                // If every account is skipped by the shard filter, an empty list is still
                // registered for the service.
                if(topLoadedAccounts.size()>0)
                {
                    List<HashMap> overloadStoreNamesList = new ArrayList<>();
                    for(int j=0;j<topLoadedAccounts.size();j++)
                    {
                        HashMap infoMap = new HashMap();
                        String storeName = topLoadedAccounts.get(j).getString("storeName");
                        // The shard-wise check uses the base store name that getStoreName returns
                        // for the entry.
                        boolean isShardLockEnabled = ShardWiseIndexingUtil.isShardWiseIndexEnabled(ShardWiseIndexingUtil.getStoreName(storeName), serviceName);
                        // Live index types skip sharded accounts, and shard index types skip
                        // non-sharded ones. So each account is reported under only one of the two
                        // index types per site.
                        if((index_type.ordinal() == INDEX_TYPE.MAIN_LIVE_INDEX.ordinal() || index_type.ordinal() == INDEX_TYPE.DR_LIVE_INDEX.ordinal()) && isShardLockEnabled)
                        {
                            LOGGER.log(Level.INFO, "Index Offload :: Sharded account, so skipping offload {0}, {1} ", new Object[] {storeName, serviceName});
                        }
                        else if((index_type.ordinal() == INDEX_TYPE.MAIN_SHARD_INDEX.ordinal() || index_type.ordinal() == INDEX_TYPE.DR_SHARD_INDEX.ordinal()) && !isShardLockEnabled)
                        {
                            LOGGER.log(Level.INFO, "Index Offload :: Sharded account, so skipping offload {0}, {1} ", new Object[] {storeName, serviceName});
                        }
                        else
                        {
                            String changeCount = topLoadedAccounts.get(j).getString("count");
                            String overloadCount = topLoadedAccounts.get(j).getString("overloadCount");
                            LOGGER.log(Level.INFO, "Indexing Top Loaded Accounts storeName {0} service {1} changeCount {2} for {3}", new Object[]{storeName, serviceName, changeCount,index_type.name()});
                            infoMap.put("STORE_NAME", storeName);
                            // The two counts are added and stored as a string; for example, count
                            // "120" and overloadCount "30" give "150". A non-numeric value throws
                            // and ends this index type's pass through the catch below.
                            infoMap.put("CHANGE_COUNT", ""+(Integer.parseInt(changeCount) + Integer.parseInt(overloadCount)));
                            infoMap.put("STATUS", getOverloadType(serviceName,storeName));
                            overloadStoreNamesList.add(infoMap);
                        }
                    }
                    serviceVsOverloadList.put(serviceName, overloadStoreNamesList);
                    OffloadAccountsInfo.addOverloadAccountInfo(getStageForAccount(index_type), serviceVsOverloadList);
                    LOGGER.log(Level.FINE, "Overload added in {0} for {1} ",new Object[]{index_type.name(),serviceVsOverloadList});
                }
            }
        }
        catch (Throwable t) {
            // The try wraps the whole service loop, so an exception on one service skips every
            // later service for this index type.
            LOGGER.log(Level.SEVERE, " Exception during getTopLoadedAccounts task ", t);
        }
    }

    /**
     * Returns INDEX_OFFLOAD_FOUND only when offload is enabled for the service and the store name
     * is listed under the "index-offload-enabled-for-<service>" setting. Otherwise it returns
     * INDEX_OVERLOAD.
     */
    private OffloadAccountsInfo.OVERLOAD_ENUM_TYPE getOverloadType(String serviceName, String indexLockName)
    {
        if(OffloadAccountsInfo.isIndexOverloadEnabled(serviceName) && SearchGridUtil.checkStoreNameEnabled(indexLockName,"index-offload-enabled-for-"+serviceName))
        {
            return OffloadAccountsInfo.OVERLOAD_ENUM_TYPE.INDEX_OFFLOAD_FOUND;
        }
        else
        {
            return OffloadAccountsInfo.OVERLOAD_ENUM_TYPE.INDEX_OVERLOAD;
        }
    }

    /**
     * Main index types map to stage 2 and DR types to stage 3; this is the stage under which
     * OffloadAccountsInfo files the accounts.
     */
    private int getStageForAccount(INDEX_TYPE index_type)
    {
        int stage;
        if(index_type.ordinal() == INDEX_TYPE.MAIN_SHARD_INDEX.ordinal() || index_type.ordinal() == INDEX_TYPE.MAIN_LIVE_INDEX.ordinal()) {
            stage = 2;
        } else {
            stage = 3;
        }
        return stage;
    }

    /**
     * Maps an index type to the bean lookup name used by IndexUtil when fetching the top loaded
     * accounts.
     */
    public String getIndexBeanForOverloadType(INDEX_TYPE index_type) throws Exception
    {
        switch (index_type)
        {
            case   MAIN_LIVE_INDEX:
                return "IndexBean";
            case MAIN_SHARD_INDEX:
                return "ShardIndexBean";
            case   DR_LIVE_INDEX:
                return "DRIndexBean" ;
            case   DR_SHARD_INDEX:
                return "DRShardIndexBean";
            default:
                throw new Exception("Unknown overloadType");
        }
    }
}
