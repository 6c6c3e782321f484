/*
 * Routes indexing work for a service or an account to an index engine, helper or bean, for either
 * the main index or the DR index. Most routes are chosen from per-account flags read fresh on
 * every call: whether the index is offload-migrated (checked with 2 on main paths and 3 on DR
 * paths), whether shard-wise indexing is enabled for the store, and whether the account is enabled
 * for inverse index. Where this class works out a scope itself, offloaded accounts get SEPARATEDB
 * and the rest get ServiceQueueUtil.getScope. The class keeps no state apart from its logger.
 */
package com.adventnet.zoho.search.index.helper;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.scheduler.DFSInfoUpdateTimerTask;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static-only; since no flag is cached, a flag that changes between two calls changes the route of
 * the next call.
 */
public class IndexEngineProcessUtil {

  private static final Logger LOGGER = Logger.getLogger(IndexEngineProcessUtil.class.getName());

  /**
   * With the enableNewAddToDocIndex switch on, IndexEngine always gets the job, and
   * ShardIndexEngine also gets it only when the shard-wise enabled store list for this service is
   * empty; with the switch off, the job fans out through addDocToAllMainIndex.
   */
  public static void addDocToMainIndex(String serviceInfo) throws Exception {
    // The service name is used only for the shard-wise store lookup; every engine call in this
    // method receives the full serviceInfo.
    String serviceName = ServiceQueueUtil.getServiceName(serviceInfo);

    if(DFSInfoUpdateTimerTask.enableNewAddToDocIndex) {
      IndexEngine.addDocToIndex(serviceInfo);

      if(ShardWiseIndexingUtil.getShardWiseIndexEnabledStoreNameList(serviceName).isEmpty()) {
        ShardIndexEngine.addDocToMainIndex(serviceInfo);
      }
    } else {
      addDocToAllMainIndex(serviceInfo);
    }
    // Logged after whichever path ran, so it is skipped if an engine call throws.
    LOGGER.log(Level.FINE, " adding service to the queue {0} ",serviceInfo);
  }
  
  /**
   * DR counterpart of addDocToMainIndex: same switch and same empty-list test, with DRIndexEngine
   * and ShardIndexEngine's DR method.
   */
  public static void addDocToDRIndex(String serviceInfo) throws Exception {
    String serviceName = ServiceQueueUtil.getServiceName(serviceInfo);

    if(DFSInfoUpdateTimerTask.enableNewAddToDocIndex) {
      DRIndexEngine.addDocToIndex(serviceInfo);

      if(ShardWiseIndexingUtil.getShardWiseIndexEnabledStoreNameList(serviceName).isEmpty()) {
        ShardIndexEngine.addDocToDRIndex(serviceInfo);
      }
    } else {
      addDocToAllDRIndex(serviceInfo);
    }
    LOGGER.log(Level.FINE, " adding service to the queue {0} ",serviceInfo);
  }

  /**
   * Offload engines are called first, and only when isIndexOverloadEnabled is true for the
   * service; they get just the service name. IndexEngine and ShardIndexEngine get the full
   * serviceInfo on every call, unless an offload call throws first.
   */
  public static void addDocToAllMainIndex(String serviceInfo) throws Exception {
    String serviceName = ServiceQueueUtil.getServiceName(serviceInfo);

    if(OffloadAccountsInfo.isIndexOverloadEnabled(serviceName)) {
      OffloadIndexEngine.addDocToMainIndex(serviceName);
      ShardIndexOffloadIndexEngine.addDocToMainIndex(serviceName);
    }

    IndexEngine.addDocToIndex(serviceInfo);
    ShardIndexEngine.addDocToMainIndex(serviceInfo);
  }
  
  /**
   * Same fan-out as addDocToAllMainIndex, aimed at the DR methods of each engine.
   */
  public static void addDocToAllDRIndex(String serviceInfo) throws Exception {
    String serviceName = ServiceQueueUtil.getServiceName(serviceInfo);

    if(OffloadAccountsInfo.isIndexOverloadEnabled(serviceName)) {
      OffloadIndexEngine.addDocToDRIndex(serviceName);
      ShardIndexOffloadIndexEngine.addDocToDRIndex(serviceName);
    }

    DRIndexEngine.addDocToIndex(serviceInfo);
    ShardIndexEngine.addDocToDRIndex(serviceInfo);
  }
  
  /**
   * Picks exactly one engine per call, with the offload flag tested before the shard flag:
   * offloaded and shard-wise goes to ShardIndexOffloadIndexEngine, offloaded only to
   * OffloadIndexEngine, shard-wise only to ShardIndexEngine, and neither to IndexEngine. The two
   * offload engines receive only the service name, so storeName does not reach them.
   */
  public static void addDocToMainIndexForStoreName(String serviceName, String storeName) throws Exception {
    
    // A null or empty service name returns at once, with no lookup and no log line.
    if(serviceName == null || serviceName.isEmpty()) {
      return;
    }
    
    //offload case
    boolean isIndexOffloaded = OffloadAccountsInfo.isIndexOffloadMigrated(2, serviceName, storeName);
    
    // This check takes the store name first and the service name second, the reverse of the
    // offload check above.
    boolean isShardwiseIndexEnabled = ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName);
    if (isIndexOffloaded && isShardwiseIndexEnabled) {
      ShardIndexOffloadIndexEngine.addDocToMainIndex(serviceName);
    } else if (isIndexOffloaded) {
      OffloadIndexEngine.addDocToMainIndex(serviceName);
    } else {
      //for shards
      if(isShardwiseIndexEnabled) {
        ShardIndexEngine.addDocToMainIndexForStoreName(serviceName, storeName);
      } else {
        IndexEngine.addDocToIndexForStoreName(serviceName, storeName);
      }
    }

    LOGGER.log(Level.FINE, " adding main index job to the serviceName {0} :: storeName {1}", new Object[]{serviceName, storeName});
  }
  
  /**
   * DR counterpart of addDocToMainIndexForStoreName: the offload check uses 3, and each branch
   * calls the DR method of the same engine.
   */
  public static void addDocToDRIndexForStoreName(String serviceName, String storeName) throws Exception {
    
    if(serviceName == null || serviceName.isEmpty()) {
      return;
    }
    
    //offload case
    boolean isIndexOffloaded = OffloadAccountsInfo.isIndexOffloadMigrated(3, serviceName, storeName);
    
    boolean isShardwiseIndexEnabled = ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName);
    if (isIndexOffloaded && isShardwiseIndexEnabled) {
      ShardIndexOffloadIndexEngine.addDocToDRIndex(serviceName);
    } else if (isIndexOffloaded) {
      OffloadIndexEngine.addDocToDRIndex(serviceName);
    } else {
      //for shards
      if(isShardwiseIndexEnabled) {
        ShardIndexEngine.addDocToDRIndexForStoreName(serviceName, storeName);
      } else {
        DRIndexEngine.addDocToIndexForStoreName(serviceName, storeName);
      }
    }

    LOGGER.log(Level.FINE, " adding DR index job to the serviceName {0} :: storeName {1}", new Object[]{serviceName, storeName});
  }
  
  /**
   * Works out the scope before delegating. For example, an account whose main index is
   * offload-migrated for the store derived from unlockName gets SEPARATEDB; otherwise the scope
   * comes from ServiceQueueUtil.getScope for zuid and that store.
   */
  public static void processForAccountInMain(String zuid, String unlockName) throws Exception{
    String storeName = ShardWiseIndexingUtil.getStoreName(unlockName);
    boolean isIndexOffloaded = OffloadAccountsInfo.isIndexOffloadMigrated(2, zuid, storeName);
    
    String scope = isIndexOffloaded ? OffloadAccountsInfo.SEPARATEDB : ServiceQueueUtil.getScope(zuid, storeName);
    processForAccountInMain(zuid, scope, unlockName);
  }

  /**
   * Splits on inverse-index enablement for the store derived from unlockName. Only the normal
   * branch uses the scope given here; the inverse branch recomputes the scope from the main
   * offload flag, so a scope passed by the caller has no effect for inverse accounts.
   */
  public static void processForAccountInMain(String zuid, String scope, String unlockName) throws Exception {
    String storeName = ShardWiseIndexingUtil.getStoreName(unlockName);
    boolean isInverseIndex =  InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(storeName, zuid);

    if(isInverseIndex) {
      processForInverseAccountInMain(zuid, unlockName);
    } else {
      processForNormalAccountInMain(zuid, scope, unlockName);
    }
  }

  /**
   * DR version of the scope derivation, with the offload check made with 3 instead of 2.
   */
  public static void processForAccountInDR(String zuid, String unlockName) throws Exception{
    String storeName = ShardWiseIndexingUtil.getStoreName(unlockName);
    boolean isIndexOffloaded = OffloadAccountsInfo.isIndexOffloadMigrated(3, zuid, storeName);

    String scope = isIndexOffloaded ? OffloadAccountsInfo.SEPARATEDB : ServiceQueueUtil.getScope(zuid, storeName);
    processForAccountInDR(zuid, scope, unlockName);
  }

  /**
   * Same split as the main overload; for inverse accounts the scope is again recomputed
   * downstream, this time from the DR offload check.
   */
  public static void processForAccountInDR(String zuid, String scope, String unlockName) throws Exception {
    String storeName = ShardWiseIndexingUtil.getStoreName(unlockName);
    boolean isInverseIndex =  InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(storeName, zuid);

    if(isInverseIndex) {
      processForInverseAccountInDR(zuid, unlockName);
    } else {
      processForNormalAccountInDR(zuid, scope, unlockName);
    }
  }

  /**
   * Applies a DataObject of changes for one account. changesDO and isDelta are passed unchanged to
   * the chosen helper's process method.
   */
  public static void processDeltaChanges(String zuid, String unlockName, DataObject changesDO, boolean isDelta) throws Exception {
    String storeName = ShardWiseIndexingUtil.getStoreName(unlockName);
    boolean isInverseIndex =  InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(storeName, zuid);

    if(isInverseIndex) {
      processDeltaChangesForInverseIndex(zuid, unlockName, changesDO, isDelta);
    } else {
      processDeltaChangesForNormalIndex(zuid, unlockName, changesDO, isDelta);
    }
  }

  /**
   * Four-way choice with offload tested before shard. For example, an account that is shard-wise
   * but not offloaded goes to ShardIndexEngineHelper. A new helper instance is created on each
   * call and not kept.
   */
  private static void processForNormalAccountInMain(String zuid, String scope, String unlockName) throws Exception {
    String storeName = ShardWiseIndexingUtil.getStoreName(unlockName);
    boolean isIndexOffloaded = OffloadAccountsInfo.isIndexOffloadMigrated(2, zuid, storeName);
    boolean isShardwiseIndexEnabled = ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, zuid);
    if(isIndexOffloaded && isShardwiseIndexEnabled) {
      new ShardIndexOffloadEngineHelper().processForAccount(zuid, unlockName, scope);
    } else if (isIndexOffloaded) {
      new OffloadIndexEngineHelper().processForAccount(zuid, unlockName, scope);
    } else if (isShardwiseIndexEnabled) {
      new ShardIndexEngineHelper().processForAccount(zuid, unlockName, scope);
    } else { //Index added in flow for accounts without offload, shards and inverse enabled
      new IndexEngineHelper().processForAccount(zuid, unlockName, scope);
    }

    LOGGER.log(Level.FINE, " adding main index job to the serviceName {0} :: storeName {1} :: scopeName {2}",
        new Object[]{zuid, unlockName, scope});
  }

  /**
   * The scope comes from this method's own offload check, not from a caller, and the same four-way
   * order picks one of the inverse helpers.
   */
  private static void processForInverseAccountInMain(String zuid, String unlockName) throws Exception {
    String storeName = ShardWiseIndexingUtil.getStoreName(unlockName);
    boolean isIndexOffloaded = OffloadAccountsInfo.isIndexOffloadMigrated(2, zuid, storeName);
    boolean isShardwiseIndexEnabled = ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, zuid);
    String scope = isIndexOffloaded ? OffloadAccountsInfo.SEPARATEDB : ServiceQueueUtil.getScope(zuid, storeName);

    if(isIndexOffloaded && isShardwiseIndexEnabled) {
      new InverseShardIndexOffloadEngineHelper().processForAccount(zuid, unlockName, scope);
    } else if (isIndexOffloaded) {
      new InverseOffloadIndexEngineHelper().processForAccount(zuid, unlockName, scope);
    } else if (isShardwiseIndexEnabled) {
      new InverseShardIndexEngineHelper().processForAccount(zuid, unlockName, scope);
    } else {
      new InverseIndexEngineHelper().processForAccount(zuid, unlockName, scope);
    }

    LOGGER.log(Level.FINE, " adding main index job to the serviceName {0} :: storeName {1} :: scopeName {2}",
        new Object[]{zuid, unlockName, scope});
  }

  /**
   * DR normal-index path: flags come from the offload check with 3, and the scope passed in goes
   * straight to the chosen DR helper.
   */
  private static void processForNormalAccountInDR(String zuid, String scope, String unlockName) throws Exception {

    String storeName = ShardWiseIndexingUtil.getStoreName(unlockName);
    boolean isIndexOffloaded = OffloadAccountsInfo.isIndexOffloadMigrated(3, zuid, storeName);
    boolean isShardwiseIndexEnabled = ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, zuid);
    if(isIndexOffloaded && isShardwiseIndexEnabled) {
      new DRShardIndexOffloadIndexEngineHelper().processForAccount(zuid, unlockName, scope);
    } else if (isIndexOffloaded) {
      new DROffloadIndexEngineHelper().processForAccount(zuid, unlockName, scope);
    } else if (isShardwiseIndexEnabled) {
      new DRShardIndexEngineHelper().processForAccount(zuid, unlockName, scope);
    } else { //Index added in flow for accounts without offload, shards and inverse enabled
      new DrIndexEngineHelper().processForAccount(zuid, unlockName, scope);
    }

    LOGGER.log(Level.FINE, " adding DR index job to the serviceName {0} :: storeName {1} :: scopeName {2}",
        new Object[]{zuid, unlockName, scope});
  }

  /**
   * DR inverse path: the scope is rebuilt from the DR offload flag before one of the four DR
   * inverse helpers is picked.
   */
  private static void processForInverseAccountInDR(String zuid, String unlockName) throws Exception {

    String storeName = ShardWiseIndexingUtil.getStoreName(unlockName);
    boolean isIndexOffloaded = OffloadAccountsInfo.isIndexOffloadMigrated(3, zuid, storeName);
    boolean isShardwiseIndexEnabled = ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, zuid);
    String scope = isIndexOffloaded ? OffloadAccountsInfo.SEPARATEDB : ServiceQueueUtil.getScope(zuid, storeName);

    if(isIndexOffloaded && isShardwiseIndexEnabled) {
      new DRInverseShardOffloadIndexEngineHelper().processForAccount(zuid, unlockName, scope);
    } else if (isIndexOffloaded) {
      new DRInverseOffloadIndexEngineHelper().processForAccount(zuid, unlockName, scope);
    } else if (isShardwiseIndexEnabled) {
      new DRInverseShardIndexEngineHelper().processForAccount(zuid, unlockName, scope);
    } else {
      new DRInverseIndexEngineHelper().processForAccount(zuid, unlockName, scope);
    }

    LOGGER.log(Level.FINE, " adding DR index job to the serviceName {0} :: storeName {1} :: scopeName {2}",
        new Object[]{zuid, unlockName, scope});
  }

  /**
   * Uses the main offload check (2) for the scope. A new DBQueryMetricsObj for zuid is built for
   * each call and passed with the scope and the changes.
   */
  private static void processDeltaChangesForInverseIndex(String zuid, String unlockName, DataObject changesDO, boolean isDelta) throws Exception {
    String storeName = ShardWiseIndexingUtil.getStoreName(unlockName);
    boolean isIndexOffloaded = OffloadAccountsInfo.isIndexOffloadMigrated(2, zuid, storeName);
    boolean isShardwiseIndexEnabled = ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, zuid);
    String scope = isIndexOffloaded ? OffloadAccountsInfo.SEPARATEDB : ServiceQueueUtil.getScope(zuid, storeName);

    if(isIndexOffloaded && isShardwiseIndexEnabled) {
      new InverseShardIndexOffloadEngineHelper().process(zuid, scope, changesDO, isDelta, new DBQueryMetricsObj(zuid));
    } else if (isIndexOffloaded) {
      new InverseOffloadIndexEngineHelper().process(zuid, scope, changesDO, isDelta, new DBQueryMetricsObj(zuid));
    } else if (isShardwiseIndexEnabled) {
      new InverseShardIndexEngineHelper().process(zuid, scope, changesDO, isDelta, new DBQueryMetricsObj(zuid));
    } else {
      new InverseIndexEngineHelper().process(zuid, scope, changesDO, isDelta, new DBQueryMetricsObj(zuid));
    }
  }

  /**
   * Same flag order and scope rule as the inverse delta path, ending in the normal-index helpers.
   */
  private static void processDeltaChangesForNormalIndex(String zuid, String unlockName, DataObject changesDO, boolean isDelta) throws Exception {
    String storeName = ShardWiseIndexingUtil.getStoreName(unlockName);
    boolean isIndexOffloaded = OffloadAccountsInfo.isIndexOffloadMigrated(2, zuid, storeName);
    boolean isShardwiseIndexEnabled = ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, zuid);
    String scope = isIndexOffloaded ? OffloadAccountsInfo.SEPARATEDB : ServiceQueueUtil.getScope(zuid, storeName);

    if(isIndexOffloaded && isShardwiseIndexEnabled) {
      new ShardIndexOffloadEngineHelper().process(zuid, scope, changesDO, isDelta, new DBQueryMetricsObj(zuid));
    } else if (isIndexOffloaded) {
      new OffloadIndexEngineHelper().process(zuid, scope, changesDO, isDelta, new DBQueryMetricsObj(zuid));
    } else if (isShardwiseIndexEnabled) {
      new ShardIndexEngineHelper().process(zuid, scope, changesDO, isDelta, new DBQueryMetricsObj(zuid));
    } else { //Index added in flow for accounts without offload, shards and inverse enabled
      new IndexEngineHelper().process(zuid, scope, changesDO, isDelta, new DBQueryMetricsObj(zuid));
    }
  }

  /**
   * The storeName argument is reassigned through getStoreName before any flag is read, as the
   * unlockName parameters are elsewhere in this class. For example, offloaded, not shard-wise and
   * inverse gives InverseOffloadIndexBean looked up in SEPARATEDB; not offloaded, shard-wise and
   * not inverse gives ShardIndexBean in ServiceQueueUtil's scope.
   */
  public static IndexBean getIndexBean(String storeName, String zuid) throws Exception {
    storeName = ShardWiseIndexingUtil.getStoreName(storeName);
    boolean isIndexOffloaded = OffloadAccountsInfo.isIndexOffloadMigrated(2, zuid, storeName);
    boolean isShardwiseIndexEnabled = ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, zuid);
    boolean isInverseIndex =  InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(storeName, zuid);

    String beanName = null;
    String scope = isIndexOffloaded ? OffloadAccountsInfo.SEPARATEDB : ServiceQueueUtil.getScope(zuid, storeName);
    if (isIndexOffloaded && isShardwiseIndexEnabled) {
      beanName = isInverseIndex ? "InverseShardIndexOffloadIndexBean" : "ShardIndexOffloadIndexBean";
    } else if (isIndexOffloaded) {
      beanName = isInverseIndex ? "InverseOffloadIndexBean" : "SeparateIndexBean";
    } else if (isShardwiseIndexEnabled) {
      beanName = isInverseIndex ? "InverseShardIndexBean" : "ShardIndexBean";
    } else {
      beanName = isInverseIndex ? "InverseIndexBean" : "IndexBean";
    }
    // The cast throws ClassCastException if the looked-up bean is not an IndexBean.
    return (IndexBean)BeanUtil.lookup(beanName, scope);
  }

  /**
   * Mirrors getIndexBean for DR: the offload check uses 3 and every bean name carries the DR
   * prefix, so the offloaded non-inverse case gives DRSeparateIndexBean.
   */
  public static IndexBean getDRIndexBean(String storeName, String zuid) throws Exception {
    storeName = ShardWiseIndexingUtil.getStoreName(storeName);
    boolean isIndexOffloaded = OffloadAccountsInfo.isIndexOffloadMigrated(3, zuid, storeName);
    boolean isShardwiseIndexEnabled = ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, zuid);
    boolean isInverseIndex =  InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(storeName, zuid);

    String beanName = null;
    String scope = isIndexOffloaded ? OffloadAccountsInfo.SEPARATEDB : ServiceQueueUtil.getScope(zuid, storeName);
    if (isIndexOffloaded && isShardwiseIndexEnabled) {
      beanName = isInverseIndex ? "DRInverseShardIndexOffloadIndexBean" : "DRShardIndexOffloadIndexBean";
    } else if (isIndexOffloaded) {
      beanName = isInverseIndex ? "DRInverseOffloadIndexBean" : "DRSeparateIndexBean";
    } else if (isShardwiseIndexEnabled) {
      beanName = isInverseIndex ? "DRInverseShardIndexBean" : "DRShardIndexBean";
    } else {
      beanName = isInverseIndex ? "DRInverseIndexBean" : "DRIndexBean";
    }
    return (IndexBean)BeanUtil.lookup(beanName, scope);
  }

}
