/*
 * Runs index maintenance jobs for the main and DR grids. It maps a numeric feature type to a
 * worker object and records each run's trigger, status, user and timing under configuration keys
 * whose names are built by the key helpers. scheduleMigration records a run and addMigrationJob
 * queues it on a shared pool, where ParallelExecutor runs it and writes the final status.
 * interruptMigration sets the interrupt key that checkAndThrowInterruptException and submitJobs
 * read. A second group takes and releases per-store or per-shard index locks in database and Redis
 * tables, swapping main and DR tables for inverse-index accounts. The remaining helpers load
 * candidates and paths from the database, write migration logs and choose which replica node to
 * read a block from.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.bean.DFSMgmtBean;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.SearchAdminBean;
import com.adventnet.zoho.search.bean.SearchMigrationBean;
import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.index.Lock;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil;
import com.adventnet.zoho.search.migration.upgradeindex.UpgradeIndex;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.shard.ShardModulesInfo;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;
import com.adventnet.zoho.search.util.RedisLock;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexMigrationUtil {

    private static final Logger LOGGER = Logger.getLogger(IndexMigrationUtil.class.getName());

	/**
	 * Pool shared by every job queued through addMigrationJob;
	 * changeParallelMigrationThreadPoolSize resizes it by the same subscription name.
	 */
	private static ZSThreadPool threadPool = ExecutorsManager.subscribe("IndexMigrationUtil");

	/**
	 * Read once when the class is initialised, so it keeps the starting core size even after the
	 * pool is later resized.
	 */
	public static int threadCount = threadPool.getCorePoolSize();

	/**
	 * Feature types currently running, one set per grid, handed out by getRunningMigrationsList;
	 * ParallelExecutor removes its type in its finally block whether the run succeeded or failed.
	 */
	private static HashSet<Integer> mainTriggeredMigrations = new HashSet<>();
	private static HashSet<Integer> drTriggeredMigrations = new HashSet<>();

	/**
	 * Passed to updateMigrationStoreNames by both the feature-type-6 setup in getMigrationDetails
	 * and the background DB load, so the same set is carried across those loads.
	 */
	private static HashSet<String> dbLoadedDataSet = new HashSet();

	/**
	 * Asks the executor manager to resize only when the requested size differs from the current
	 * core size; an equal size does nothing.
	 */
	public static void changeParallelMigrationThreadPoolSize(final int size) throws InterruptedException {
		if (threadPool.getCorePoolSize() != size) {
			ExecutorsManager.changeThreadCount("IndexMigrationUtil", size);
		}
	}

	/**
	 * Builds a new worker for a feature type, e.g. 13 gives an IndexSplitter and 102 or 103 a
	 * GenericOperations carrying that code; types 4 and 6 ignore the client type. Any other value,
	 * such as 8, throws instead of returning a default.
	 */
	public static MigrationInterface getMigrationClassName(int featureType, int clientType) throws Exception {
		switch (featureType) {
		case 0:
			return new MergeIndex(clientType);
		case 1:
			return new OptimiseIndex(clientType);
		case 2:
			return new RefreshIndex(clientType);
		case 3:
			return new CopyIndex(clientType);
		case 4:
			return new DRValidation();
		case 5:
			return new ValidateDocsCount(clientType);
		case 6:
			return new InactiveBalancer();
		case 7:
			return new DeleteIndex(clientType);
		case 12:
			return new UpgradeIndex(clientType);
		case 13:
			return new IndexSplitter(clientType);
		case 14:
			return new SplitIndexByService(clientType);
		case 102:
			return new GenericOperations(clientType, 102);
		case 103:
			return new GenericOperations(clientType, 103);
		}
		throw new Exception("Feature Not Implemented");
	}
    
    /**
     * Same mapping typed as Migration, but types with no case here, such as 2, 12 and 13, and any
     * unknown value return a plain Migration instead of throwing.
     */
    public static Migration getMigrationInstance(int featureType, int clientType) {
        switch (featureType) {
            case 0:
                return new MergeIndex(clientType);
            case 1:
                return new OptimiseIndex(clientType);
            case 3:
                return new CopyIndex(clientType);
            case 4:
                return new DRValidation();
            case 5:
                return new ValidateDocsCount(clientType);
            case 6:
                return new InactiveBalancer();
            case 7:
                return new DeleteIndex(clientType);
		    case 14:
                return new SplitIndexByService(clientType);	
            case 102:
                return new GenericOperations(clientType,102);
            case 103:
                return new GenericOperations(clientType,103);
            default:
                return new Migration();
        }
    }

	/**
	 * Each wrapper in this group fills a MigrationDetails for one feature type and runs it on the
	 * calling thread: merge uses 0, optimise 1, refresh 2, migrate 3, DR validation 4, block-count
	 * validation 5 and delete 7.
	 */
	public static void mergeIndex(String[] serviceNames, boolean runBigAccounts, boolean isMainGrid, int maxSegmentsForOptimize)
			throws Exception {
		MigrationDetails migrationDetails = new MigrationDetails();
        migrationDetails.setMergeIndexFlags(maxSegmentsForOptimize);
        // The grid flag alone decides whether a Migration or a DRMigration carries out the run.
        Migration migration = getMigrationGridClass(isMainGrid);
        migration.doMigration(serviceNames, 0, migrationDetails, runBigAccounts);
	}

    public static void optimiseIndex(String[] serviceNames, int maxSegments, boolean runBigAccounts, boolean isMainGrid)
            throws Exception {
        MigrationDetails migrationDetails = new MigrationDetails();
        migrationDetails.setOptimiseIndexFlags(maxSegments);
        Migration migration = getMigrationGridClass(isMainGrid);
        migration.doMigration(serviceNames, 1, migrationDetails, runBigAccounts);
    }

    public static void refreshIndex(String[] serviceNames, boolean runBigAccounts, boolean isMainGrid, String[] moduleIdArray, boolean isRefreshParallel, boolean isZipTransfer,
            String extraQuery, JSONObject numericFields, boolean forceMerge, boolean isNewDirectory,boolean enableLiveIndexing) throws Exception {
        MigrationDetails migrationDetails = new MigrationDetails();
        // All refresh options go into the details object; only the service list and the
        // big-accounts flag are passed separately to doMigration.
        migrationDetails.setRefreshIndexFlags(moduleIdArray, isRefreshParallel, isZipTransfer, extraQuery, numericFields, forceMerge, isNewDirectory, enableLiveIndexing);
        Migration migration = getMigrationGridClass(isMainGrid);
        migration.doMigration(serviceNames, 2, migrationDetails, runBigAccounts);
    }

    public static void migrateIndex(String[] serviceNames, boolean isDeleteOldData, boolean isZipTransfer, boolean runBigAccounts, boolean isMainGrid) throws Exception {
        MigrationDetails migrationDetails = new MigrationDetails();
        migrationDetails.setMigrateIndexFlags(isDeleteOldData, isZipTransfer);
        Migration migration = getMigrationGridClass(isMainGrid);
        migration.doMigration(serviceNames, 3, migrationDetails, runBigAccounts);
    }

    public static void drValidateIndex(String[] serviceNames, boolean runBigAccounts, String query, boolean isMainGrid) throws Exception {
        MigrationDetails migrationDetails = new MigrationDetails();
        migrationDetails.setValidateDRIndexFlags(query);
        Migration migration = getMigrationGridClass(isMainGrid);
        migration.doMigration(serviceNames, 4, migrationDetails, runBigAccounts);
    }

    public static void validateBlocksCount(String[] serviceNames, boolean runBigAccounts, String query, boolean isMainGrid, boolean validateLoadData) throws Exception {
        MigrationDetails migrationDetails = new MigrationDetails();
        migrationDetails.setValidateBlockCountFlags(query, validateLoadData);
        Migration migration = getMigrationGridClass(isMainGrid);
        migration.doMigration(serviceNames, 5, migrationDetails, runBigAccounts);
    }

    public static void deleteIndex(String[] serviceNames, int overAllDataToBeDeletedInThisMigration, boolean isMainGrid,
                                   boolean deleteInstantly, boolean deleteCommonDFSFiles) throws Exception {
        MigrationDetails migrationDetails = new MigrationDetails();
        migrationDetails.setDeleteIndexFlags(overAllDataToBeDeletedInThisMigration, deleteInstantly,
                deleteCommonDFSFiles);
        Migration migration = getMigrationGridClass(isMainGrid);
        // Delete always passes true for the big-accounts flag, so callers of this wrapper cannot
        // turn it off.
        migration.doMigration(serviceNames, 7, migrationDetails, true);
    }

	/**
	 * The main grid gets the base Migration and every other value a DRMigration.
	 */
	public static Migration getMigrationGridClass(boolean isMainGrid) {
		if (isMainGrid) {
			return new Migration();
		}
		return new DRMigration();
	}

	/**
	 * Blanks the Redis entry that getMigrationDetails fills with the target list for feature type
	 * 6.
	 */
	public static void cleanupInactiveBalancingParams() throws Exception {
		FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "inactiveTargetDetails", "");
	}

	/**
	 * Every key helper below adds a DR-specific prefix starting with "dr-" when isMain is false
	 * and appends the feature type, e.g. getMigrationStatusKey(false, 3) gives
	 * "dr-migration-status-3". Scheduling, interrupting, ParallelExecutor and
	 * checkAndThrowInterruptException must all build keys through these helpers so that they read
	 * and write the same entries.
	 */
	public static String getMigrationStatusKey(boolean isMain, int migrationType) {
		return (isMain ? "migration-status-" : "dr-migration-status-") + migrationType;
	}

	public static String getMigrationTriggeredKey(boolean isMain, int migrationType) {
		return (isMain ? "is-migration-triggered-" : "dr-is-migration-triggered-") + migrationType;
	}

	public static String getMigrationTriggeredUserKey(boolean isMain, int migrationType) {
		return (isMain ? "migration-triggered-user-" : "dr-migration-triggered-user-") + migrationType;
	}

	public static String getMigrationTriggeredPurposeKey(boolean isMain, int migrationType) {
		return (isMain ? "migration-purpose-" : "dr-migration-purpose-") + migrationType;
	}

	public static String getMigrationInterruptedKey(boolean isMain, int migrationType) {
		return (isMain ? "interrupt-migration-" : "dr-interrupt-migration-") + migrationType;
	}

	public static String getMigrationPendingCountKey(boolean isMain, int migrationType) {
		return (isMain ? "migration-pending-status-count-" : "dr-migration-pending-status-count-") + migrationType;
	}

	public static String getMigrationTriggeredServicesKey(boolean isMain, int migrationType) {
		return (isMain ? "migration-triggered-services-" : "dr-migration-triggered-services-") + migrationType;
	}

	public static String getMigrationStartTimesKey(boolean isMain, int migrationType) {
		return (isMain ? "migration-start-time-" : "dr-migration-start-time-") + migrationType;
	}

	public static String getMigrationStopTimesKey(boolean isMain, int migrationType) {
		return (isMain ? "migration-stop-time-" : "dr-migration-stop-time-") + migrationType;
	}

	public static String getMigrationTriggerDataKey(boolean isMain, int migrationType) {
		return (isMain ? "migration-trigger-data-" : "dr-migration-trigger-data-") + migrationType;
	}

	public static String getMigrationInterruptedUserKey(boolean isMain, int migrationType) {
		return (isMain ? "migration-interrupted-user-" : "dr-migration-interrupted-user-") + migrationType;
	}

	public static String getMigrationTriggerLimitKey(boolean isMain, int migrationType) {
		return (isMain ? "migration-trigger-limit-" : "dr-migration-trigger-limit-") + migrationType;
	}

	/**
	 * Records a new run before it is queued. It clears the interrupt flag, marks the run as
	 * triggered with status "0", and stores the limit, user, purpose, pending row count, start
	 * time, service list and trigger data.
	 */
	public static void scheduleMigration(int migrationType, String[] serviceNames, boolean isMain,
			boolean runBigAccounts, String purpose, JSONObject migrationData, String userId, int migrationTriggerLimit)
			throws Exception {
		// Cleared first so that an interrupt left over from an earlier run does not stop the new
		// run at its first interrupt check.
		SearchMigrationUtil.updateConfValue(getMigrationInterruptedKey(isMain, migrationType), "false");
		SearchMigrationUtil.updateConfValue(getMigrationTriggeredKey(isMain, migrationType), "true");
		SearchMigrationUtil.updateConfValue(getMigrationTriggerLimitKey(isMain, migrationType),
				"" + migrationTriggerLimit);
		SearchMigrationUtil.updateConfValue(getMigrationTriggeredUserKey(isMain, migrationType), userId);
		SearchMigrationUtil.updateConfValue(getMigrationTriggeredPurposeKey(isMain, migrationType), purpose);
		final DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
		// The pending count is read with serviceNames exactly as given, before a null array is
		// replaced below.
		int pendingCount = beanForSearchDB.getMigrationPendingCount(isMain, migrationType, serviceNames);
		SearchMigrationUtil.updateConfValue(getMigrationPendingCountKey(isMain, migrationType), "" + pendingCount);
		SearchMigrationUtil.updateConfValue(getMigrationStatusKey(isMain, migrationType), "0");
		SearchMigrationUtil.updateConfValue(getMigrationStartTimesKey(isMain, migrationType),
				"" + System.currentTimeMillis());
		// A null array is stored as the single entry "all"; otherwise the names are joined with
		// commas, e.g. {"a","b"} becomes "a,b".
		if (serviceNames == null) {
			serviceNames = new String[] { "all" };
		}
		SearchMigrationUtil.updateConfValue(getMigrationTriggeredServicesKey(isMain, migrationType),
				String.join(",", serviceNames));
		// This writes into the caller's JSONObject before the object is stored as text.
		migrationData.put("isRunBigAccounts", runBigAccounts);
		SearchMigrationUtil.updateConfValue(getMigrationTriggerDataKey(isMain, migrationType), "" + migrationData);
	}

	/**
	 * Returns, in input order, the names that SearchGridUtil reports as not existing for the
	 * service; an empty list means every name exists. A null array throws a NullPointerException
	 * on length.
	 */
	public static List<String> getInvalidStoreNames(String[] storeNames, final String serviceName) throws Exception {
		List<String> invalidStoreNames = new ArrayList<String>();
		for (int i = 0; i < storeNames.length; i++) {
			if (!SearchGridUtil.isStoreNameExistsForService(storeNames[i], serviceName)) {
				invalidStoreNames.add(storeNames[i]);
			}
		}
		return invalidStoreNames;
	}

	/**
	 * Writes the interrupting user, sets the interrupt key to "true", the status to "1" and
	 * triggered to "false", and records the stop time. Running jobs notice this only when they
	 * next read the interrupt key, for example in submitJobs before each task is submitted.
	 */
	public static void interruptMigration(boolean isMain, int migrationType, String userId) throws Exception {
		SearchMigrationUtil.updateConfValue(getMigrationInterruptedUserKey(isMain, migrationType), userId);
		SearchMigrationUtil.updateConfValue(getMigrationInterruptedKey(isMain, migrationType), "true");
		SearchMigrationUtil.updateConfValue(getMigrationStatusKey(isMain, migrationType), "1");
		SearchMigrationUtil.updateConfValue(getMigrationTriggeredKey(isMain, migrationType), "false");
		SearchMigrationUtil.updateConfValue(getMigrationStopTimesKey(isMain, migrationType),
				"" + System.currentTimeMillis());
	}

	/**
	 * Returns the live set rather than a copy, so a caller's changes affect the set that
	 * ParallelExecutor later removes from.
	 */
	public static HashSet<Integer> getRunningMigrationsList(boolean isMain) {
		return isMain ? mainTriggeredMigrations : drTriggeredMigrations;
	}

	/**
	 * Queues the run on the shared pool and returns at once; the mails, the work and the status
	 * updates all happen inside ParallelExecutor.run.
	 */
	public static void addMigrationJob(int migrationType, String[] serviceNames, boolean isMainGrid,
			boolean runBigAccounts, int migrationTriggerLimit, JSONObject migrationData) {
		ParallelExecutor parallelExecutor = new ParallelExecutor(migrationType, serviceNames, isMainGrid, runBigAccounts,
				migrationTriggerLimit, migrationData);
		// The Future is discarded, so results and failures reach only the status key and the log
		// written by ParallelExecutor.
		threadPool.submit(parallelExecutor);
	}

	public static void cleanUpSearchMigrationLogs() throws Exception {
		SearchMigrationBean searchMigrationBean = (SearchMigrationBean) BeanUtil.lookup("SearchMigrationBean",
				"searchdb");
		searchMigrationBean.cleanUpSearchMigrationLogs();
	}

	/**
	 * Joins the migration table to its paths child table on SEARCHMIGRATION_ID and returns the
	 * PATH of every child row for this store, service and feature type. A clientType of 2 uses
	 * SearchMigrationPaths and any other value uses DRSearchMigrationPaths; if nothing matches,
	 * the list is empty.
	 */
	public static List<String> getPathsToBeMigrated(final int clientType, String storeName, String serviceName, final int featureType) throws Exception {
        List<String> eligiblePathsList = new ArrayList();
		String migrationTableName = SearchMigrationUtil.getMigrationTableName(clientType == 2);
		String migrationPathsTableName = clientType == 2 ? "SearchMigrationPaths" : "DRSearchMigrationPaths";

		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(migrationTableName));
		Join join = new Join(migrationTableName, migrationPathsTableName, getJoinCriteria(clientType), 2);
		selectQuery.addJoin(join);
		// All columns are selected so that the returned DataObject holds the child rows that are
		// read below.
		selectQuery.addSelectColumn(new Column(null, "*"));

        Criteria storeNameCriteria = new Criteria(new Column(migrationTableName, "STORE_NAME"), storeName, 0);
        Criteria serviceNameCriteria = new Criteria(new Column(migrationTableName, "SERVICE_NAME"), serviceName, 0);
        Criteria featureTypeCriteria = new Criteria(new Column(migrationTableName, "FEATURE_TYPE"), featureType, 0);
        selectQuery.setCriteria(storeNameCriteria.and(serviceNameCriteria).and(featureTypeCriteria));		
		
		DataObject dataObj = ((Persistence) BeanUtil.lookup("Persistence", "searchdb"))
				.get(selectQuery);
		Iterator childTableIter = dataObj.getRows(migrationPathsTableName);
		while (childTableIter.hasNext()) {
			final Row childRow = (Row) childTableIter.next();
			String path = (String) childRow.get("PATH");
            eligiblePathsList.add(path);
			LOGGER.log( Level.FINER,"adding to eligiblePathsList {0}",path);
		}
		return eligiblePathsList;
	}

    /**
     * Same query shape as getPathsToBeMigrated, but against the blocks child table, returning its
     * BLOCK_ID values; clientType 2 again picks the main tables.
     */
    public static List<String> getBlocksToBeMigrated(final int clientType, String storeName, String serviceName, final int featureType) throws Exception {
        List<String> eligiblePathsList = new ArrayList();
        String migrationTableName = SearchMigrationUtil.getMigrationTableName(clientType == 2);
        String migrationBlocksTableName = clientType == 2 ? "SearchMigrationBlocks" : "DRSearchMigrationBlocks";

        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(migrationTableName));
        Join join = new Join(migrationTableName, migrationBlocksTableName, getSplitIndexJoinCriteria(clientType), 2);
        selectQuery.addJoin(join);
        selectQuery.addSelectColumn(new Column(null, "*"));

        Criteria storeNameCriteria = new Criteria(new Column(migrationTableName, "STORE_NAME"), storeName, 0);
        Criteria serviceNameCriteria = new Criteria(new Column(migrationTableName, "SERVICE_NAME"), serviceName, 0);
        Criteria featureTypeCriteria = new Criteria(new Column(migrationTableName, "FEATURE_TYPE"), featureType, 0);
        selectQuery.setCriteria(storeNameCriteria.and(serviceNameCriteria).and(featureTypeCriteria));       
        
        DataObject dataObj = ((Persistence) BeanUtil.lookup("Persistence", "searchdb"))
                .get(selectQuery);
        Iterator childTableIter = dataObj.getRows(migrationBlocksTableName);
        while (childTableIter.hasNext()) {
            final Row childRow = (Row) childTableIter.next();
            String path = (String) childRow.get("BLOCK_ID");
            eligiblePathsList.add(path);
            LOGGER.log( Level.FINER,"adding to eligiblePathsList {0}",path);
        }
        return eligiblePathsList;
    }

	/**
	 * Links parent and child on SEARCHMIGRATION_ID using the same clientType rule as the caller: 2
	 * uses the main table names and any other value the DR names.
	 */
	private static Criteria getJoinCriteria(final int clientType) {
		if(clientType ==2){
           return new Criteria(new Column("SearchMigrations", "SEARCHMIGRATION_ID"), new Column("SearchMigrationPaths", "SEARCHMIGRATION_ID"), 0);
        }else{
           return new Criteria(new Column("DRSearchMigrations", "SEARCHMIGRATION_ID"), new Column("DRSearchMigrationPaths", "SEARCHMIGRATION_ID"), 0);
        }   
	}

   /**
    * Same linking rule as getJoinCriteria, applied to the blocks child tables.
    */
   private static Criteria getSplitIndexJoinCriteria(final int clientType) {
        if(clientType ==2){
           return new Criteria(new Column("SearchMigrations", "SEARCHMIGRATION_ID"), new Column("SearchMigrationBlocks", "SEARCHMIGRATION_ID"), 0);
        }else{
           return new Criteria(new Column("DRSearchMigrations", "SEARCHMIGRATION_ID"), new Column("DRSearchMigrationBlocks", "SEARCHMIGRATION_ID"), 0);
        }   
    }

	/**
	 * Maps eligible paths to module names. Each path is cut to the text after its last slash, e.g.
	 * "/x/y/shard7" becomes "shard7", and a module is chosen when its suffix from DFSPathUtil
	 * equals one of those names. Null or unmatched paths give an empty array, and the order
	 * follows HashMap iteration.
	 */
	public static String[] getSelectedShardModules(String storeName, final String serviceName, List<String> eligiblePaths, final int clientType) throws Exception {
		if (eligiblePaths != null) {
			eligiblePaths = eligiblePaths.stream().map((str) -> str.substring(str.lastIndexOf("/") + 1)).collect(Collectors.toList());
		}
		HashMap<String, String> moduleVsShardPathSuffix = DFSPathUtil.getModuleVsPathSuffix(storeName, serviceName, clientType);
		List<String> module = new ArrayList<>();
		for (Map.Entry<String, String> entry : moduleVsShardPathSuffix.entrySet()) {
			if (eligiblePaths != null && eligiblePaths.contains(entry.getValue())) {
				module.add(entry.getKey());
			}
		}
		return module.toArray(new String[0]);
	}

    /**
     * Counts feature-type-14 migration rows for this one service whose status is 20, 2 or 3;
     * clientType 2 counts in the main grid and other values in DR.
     */
    public static int getSplitIndexDataLossFailureCount(final String serviceName, final int clientType) throws Exception{
        final DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean","searchdb");
        return beanForSearchDB.getMigrationStatusCount(clientType == 2, 14, new String[]{serviceName}, new int[]{20, 2, 3});
    }

	/**
	 * Runnable queued by addMigrationJob; it holds one scheduled run's parameters and carries out
	 * the run on a pool thread.
	 */
	private static class ParallelExecutor implements Runnable {

		int migrationType;
		String[] serviceNames;
		boolean isMainGrid;
		boolean runBigAccounts;
		JSONObject migrationData;
		int migrationTriggerLimit;

		ParallelExecutor(int migrationType, String[] serviceNames, boolean isMainGrid, boolean runBigAccounts,
				int migrationTriggerLimit, JSONObject migrationData) {
			this.migrationType = migrationType;
			this.serviceNames = serviceNames;
			this.isMainGrid = isMainGrid;
			this.runBigAccounts = runBigAccounts;
			this.migrationData = migrationData;
			this.migrationTriggerLimit = migrationTriggerLimit;
		}

		/**
		 * Sends a start mail with the pending count, runs the migration, then sets the status to
		 * "2" and sends a completion mail. Any exception sets the status to "3" instead and skips
		 * the completion mail. The finally block always removes the type from the running set and
		 * clears the triggered flag with a stop time.
		 */
		@Override
		public void run() {
			String migrationStatusKey = getMigrationStatusKey(isMainGrid, migrationType);
			try {
				final DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean",
						"searchdb");
				int rowCount = beanForSearchDB.getMigrationPendingCount(isMainGrid, migrationType, serviceNames);
				// The mailed count is capped by the limit, e.g. 500 pending rows with a limit of
				// 100 report 100, and a limit of -1 reports all 500.
				if (migrationTriggerLimit != -1) {
					rowCount = Math.min(rowCount, migrationTriggerLimit);
				}
				MigrationAuditMailUtil.sendMigrationStartedMail(isMainGrid, serviceNames, migrationType, rowCount);
				Migration migration = getMigrationGridClass(isMainGrid);
				// Uses the overload that takes the raw trigger JSON and the limit, unlike the
				// wrappers above, which pass a prepared MigrationDetails.
				migration.doMigration(serviceNames, migrationType, migrationData, runBigAccounts, migrationTriggerLimit);
				SearchMigrationUtil.updateConfValue(migrationStatusKey, "2");
				MigrationAuditMailUtil.sendMigrationCompletionMail(isMainGrid, serviceNames, migrationType, rowCount);
			} catch (Exception e) {
				try {
					// Status "3" is written only when the run throws; a failure while writing it
					// is logged and the outer log line still follows.
					SearchMigrationUtil.updateConfValue(migrationStatusKey, "3");
				} catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Exception while updating status", e);
				}
				LOGGER.log(Level.SEVERE, "Exception occurred while migration ParallelExecutor", e);
			} finally {
				// All cleanup steps share one try, so if a config update throws, the updates after
				// it are skipped and only logged.
				try {
					getRunningMigrationsList(isMainGrid).remove(migrationType);
					SearchMigrationUtil.updateConfValue(getMigrationTriggeredKey(isMainGrid, migrationType), "false");
					SearchMigrationUtil.updateConfValue(getMigrationStopTimesKey(isMainGrid, migrationType),
							"" + System.currentTimeMillis());
				} catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception in migration job finally", e);
				}
			}
		}
	}

	/**
	 * Turns the stored trigger JSON for one feature type into MigrationDetails; a missing required
	 * key makes org.json throw a JSONException. Types with no case here, such as 14, 102 or 103,
	 * return details with nothing set.
	 */
	public static MigrationDetails getMigrationDetails(JSONObject migrationData, int migrationType, String serviceName) throws Exception {
        MigrationDetails migrationDetails = new MigrationDetails();
        switch (migrationType) {
            case 7:
                // Delete passes -1 as the overall data limit here, unlike deleteIndex, which takes
                // that limit from its caller.
                migrationDetails.setDeleteIndexFlags(-1, migrationData.getBoolean("deleteInstantly"), migrationData.getBoolean("deleteCommonDFSFiles"));
                break;
            case 0:
                int maxSegmentsToOptimise;
                // maxSegments is optional for merge and defaults to -1, while optimise below
                // requires it.
                if (migrationData.has("maxSegments")) {
                    maxSegmentsToOptimise = migrationData.getInt("maxSegments");
                } else {
                    maxSegmentsToOptimise = -1;
                }
                migrationDetails.setMergeIndexFlags(maxSegmentsToOptimise);
                break;
            case 1:
                migrationDetails.setOptimiseIndexFlags(migrationData.getInt("maxSegments"));
                break;
            case 5:
                // With the default configuration, no query is used and load-data validation is on;
                // otherwise a query is required and load-data validation is off.
                boolean validateIsDefaultConf = migrationData.getBoolean("validateIsDefaultConf");
                if (validateIsDefaultConf) {
                    migrationDetails.setValidateBlockCountFlags(null, true);
                } else {
                    migrationDetails.setValidateBlockCountFlags(migrationData.getString("query"), false);
                }
                break;
            case 2:
                String[] moduleArray;
                // Without an explicit list, the service's default module ids are used; supplied
                // ids must be JSON strings or the cast fails.
                if (!migrationData.has("moduleIdArray")) {
                    moduleArray = (String[]) FieldUtil.getDefaultModuleIds(serviceName).toArray(new String[0]);
                } else {
                    JSONArray moduleJsonArray = migrationData.getJSONArray("moduleIdArray");
                    moduleArray = new String[moduleJsonArray.length()];
                    for (int i = 0; i < moduleJsonArray.length(); i++) {
                        moduleArray[i] = (String) moduleJsonArray.get(i);
                    }
                }
                boolean isNewDirectory = migrationData.getBoolean("isNewDirectory");
                String query = null;
                JSONObject numericFields = new JSONObject();
                // A query and numeric fields are used only when isNewDirectory is false and a
                // query is present; in that case a missing numericFields array throws. Each entry
                // becomes name to val, e.g. {"name":"a","val":3} adds a=3.
                if (!isNewDirectory && migrationData.has("query")) {
                    query = migrationData.getString("query");
                    for (Object obj : migrationData.getJSONArray("numericFields")) {
                        JSONObject json = (JSONObject) obj;
                        numericFields.put(json.getString("name"), json.getInt("val"));
                    }
                }
                migrationDetails.setRefreshIndexFlags(moduleArray, migrationData.getBoolean("isRefreshParallel"), migrationData.getBoolean("isZipTransfer"), query, numericFields, migrationData.getBoolean("forceMerge"), isNewDirectory,migrationData.getBoolean("enableLiveIndexing"));
                break;
            case 3:
                migrationDetails.setMigrateIndexFlags(migrationData.getBoolean("isDeleteOldData"), migrationData.getBoolean("isZipTransfer"));
                break;
            case 4:
                migrationDetails.setValidateDRIndexFlags(migrationData.getString("query"));
                break;
            case 6:
                // Besides filling the details, this case has side effects: it stores the raw
                // target list in Redis, where cleanupInactiveBalancingParams blanks it later, and
                // loads store names into SearchMigrations through the DFS bean.
                JSONArray targetArray = migrationData.getJSONArray("targetDetails");
                FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "inactiveTargetDetails", targetArray + "");
                HashMap<String, Long> targetDetails = new HashMap<>();
                // If ip values repeat, the last blockCount for that ip is kept.
                for (int i = 0; i < targetArray.length(); i++) {
                    JSONObject obj = targetArray.getJSONObject(i);
                    String ip = obj.getString("ip");
                    long blockCount = obj.getLong("blockCount");
                    targetDetails.put(ip, blockCount);
                }
                migrationDetails.setInactiveBalancerData(targetDetails);
                // inactiveQuery is converted from its text form to millis and passed in the upper
                // time-bound position, with 0 as the lower bound; the row count comes from
                // rows-to-load-for-inactive, falling back to the constant.
                long inactiveFromTime = AdminPageUtil.convertDateTimeToMillis(migrationData.get("inactiveQuery") + "");
                Integer noOfRows = Integer.parseInt(SearchMigrationUtil.getConfValue("rows-to-load-for-inactive",
                            IndexMigrationConstants.defaultValforInactiveAccountsToLoad + ""));  
                final DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
                beanForSearchDB.updateMigrationStoreNames("SearchMigrations" , 6 , serviceName ,noOfRows,0l, inactiveFromTime , dbLoadedDataSet);
                break;
            case 12:
                migrationDetails.setUpgradeIndexFlags(migrationData.getBoolean("isZipTransfer"), migrationData.getBoolean("forceMerge"),
                        migrationData.getBoolean("enableLiveIndexing"),
                        migrationData.getBoolean("isWriteDataToFile"));
                break;
		    case 13:
				// isSegmentWiseSplit defaults to true when absent, while maxChildIndexSizeInGB is
				// required.
				migrationDetails.setSplitIndexFlags(migrationData.getInt("maxChildIndexSizeInGB"),migrationData.optBoolean("isSegmentWiseSplit", true));
				break;
            default:
                break;
        }
        return migrationDetails;
    }

	/**
	 * processState 2 selects the main flag for ordinary accounts and the DR flag for inverse-index
	 * accounts; lockAccount then applies its own inverse-index flip to the flag it receives.
	 */
	public static boolean lockShardedPathForQueueProcessing(String storeName, String serviceName, final int processState) throws Exception {
		// Inverse-index accounts have the main and DR roles swapped
		final boolean isMain = InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(storeName, serviceName) ?
								(processState != 2) : (processState == 2);
		return IndexMigrationUtil.lockShardedPathForMigration(storeName, serviceName, isMain);
	}

	/**
	 * Uses the same flag rule as the lock method, so a lock and an unlock with equal processState
	 * address the same tables.
	 */
	public static void unlockShardedPathForQueueProcessing(String storeName, String serviceName, final int processState) throws Exception {
		final boolean isMain = InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(storeName, serviceName) ?
								(processState != 2) : (processState == 2);
		unlockShardedPathForMigration(storeName, serviceName, isMain);
	}

	/**
	 * Collects every shard name from IndexShardUtil and adds the store's common shard; because the
	 * result is a set, a name listed twice is locked or checked once.
	 */
	private static Set<String> getShardNameList(String storeName, String serviceName) throws Exception {
		List<ShardModulesInfo> shardModulesInfoList = IndexShardUtil.getIndexShardList(storeName, serviceName, 2, true);
		Set<String> shardNameList = new HashSet<String>();

		for (ShardModulesInfo shardModulesInfo : shardModulesInfoList) {
			shardNameList.add(shardModulesInfo.getShardName());
		}
		shardNameList.add(ShardWiseIndexingUtil.getCommonShardName(storeName));
		return shardNameList;
	}

	/**
	 * Without shard-wise indexing, the whole store is one lock under its store name; otherwise
	 * every shard from getShardNameList must be locked, or none stay held.
	 */
	public static boolean lockAllShardForMigration(String storeName, String serviceName, boolean isMain) throws Exception {
		if (!ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName)) {
			return IndexMigrationUtil.lockAccount(serviceName, storeName, isMain);
		}
		return lockShard(getShardNameList(storeName, serviceName), storeName, serviceName, isMain);
	}

	/**
	 * Bounded version of the method above: maxWaitMs is one budget shared across all shards, not a
	 * separate budget for each shard.
	 */
	public static boolean lockAllShardForMigration(String storeName, String serviceName, boolean isMain, long maxWaitMs) throws Exception {
		if (!ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName)) {
			return IndexMigrationUtil.lockAccount(serviceName, storeName, isMain, maxWaitMs);
		}
		return lockShard(getShardNameList(storeName, serviceName), storeName, serviceName, isMain, maxWaitMs);
	}

	/**
	 * Returns true at the first shard whose Redis lock value has type -1, the type that
	 * lockAccount inserts; without shard-wise indexing only the store itself is checked.
	 */
	public static boolean isAnyShardManuallyLocked(String storeName, String serviceName, boolean isMain) throws Exception {
		if (!ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName)) {
			return isAccountManuallyLocked(serviceName, storeName, isMain);
		}
		for (String shardName : getShardNameList(storeName, serviceName)) {
			if (isAccountManuallyLocked(serviceName, shardName, isMain)) {
				LOGGER.log(Level.INFO,"isAnyShardManuallyLocked: Shard {0} already has manual lock for service {1}",new Object[] { shardName, serviceName });
				return true;
			}
		}
		return false;
	}

	/**
	 * Releases every shard lock, or the store lock when shard-wise indexing is off; removal errors
	 * are logged inside unlockAccount and not thrown.
	 */
	public static void  unlockAllShardForMigration(String storeName, String serviceName, boolean isMain) throws Exception {
		if (!ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName)) {
			unlockAccount(serviceName, storeName, isMain);
			return;
		}
		unLockShard(getShardNameList(storeName, serviceName), storeName, serviceName, isMain);
	}

	/**
	 * An empty selection leads the overload below to lock every shard.
	 */
	public static boolean lockShardedPathForMigration(String storeName, String serviceName, boolean isMain) throws Exception {
		return lockShardedPathForMigration(storeName, serviceName, new ArrayList<String>(), isMain);
	}

	/**
	 * Each selected path is turned into its lock name, so paths that map to the same lock name are
	 * locked only once; an empty list locks all shards.
	 */
	public static boolean lockShardedPathForMigration(String storeName, String serviceName, List<String> selectedShardPath, boolean isMain) throws Exception {
		if (!ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName)) {
			return IndexMigrationUtil.lockAccount(serviceName, storeName, isMain);
		}

		if (selectedShardPath.isEmpty()) {
			return IndexMigrationUtil.lockAllShardForMigration(storeName, serviceName, isMain);
		}

		Set<String> shardNameList = new HashSet<String>();
		for (String shardPath : selectedShardPath) {
			shardNameList.add(ShardWiseIndexingUtil.getIndexLockName(storeName, shardPath));
		}
		return lockShard(shardNameList, storeName, serviceName, isMain);
	}

	public static void unlockShardedPathForMigration(String storeName, String serviceName, boolean isMain) throws Exception {
		unlockShardedPathForMigration(storeName, serviceName, new ArrayList<String>(), isMain);
	}

	/**
	 * Unlocks the lock names of the given shard paths, or every shard when the list is empty;
	 * accounts without shard-wise indexing release the store lock.
	 */
	protected static void unlockShardedPathForMigration(String storeName, String serviceName, List<String> selectedShardPath,
			boolean isMain) throws Exception {
		if (!ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName)) {
			unlockAccount(serviceName, storeName, isMain);
			return;
		}

		if (selectedShardPath.isEmpty()) {
			unlockAllShardForMigration(storeName, serviceName, isMain);
		}

		Set<String> shardNameList = new HashSet<String>();
		for (String shardPath : selectedShardPath) {
			shardNameList.add(ShardWiseIndexingUtil.getIndexLockName(storeName, shardPath));
		}
		unLockShard(shardNameList, storeName, serviceName, isMain);
	}

	/**
	 * A maxWaitMs of -1 disables the deadline, so each shard goes through lockAccount's
	 * retry-count mode.
	 */
	private static boolean lockShard(Set<String> shardNameList, String storeName, String serviceName,
			boolean isMain) throws Exception {
		return lockShard(shardNameList, storeName, serviceName, isMain, -1L);
	}

	/**
	 * Locks shards one at a time on an all-or-nothing basis. With maxWaitMs above 0, each shard
	 * gets the time left before one shared deadline, e.g. a 2000 ms budget where the first shard
	 * takes 1500 ms leaves 500 ms for the next, and the loop stops once nothing is left. The set
	 * has no fixed order, so shards can be taken in a different order on each call.
	 */
	private static boolean lockShard(Set<String> shardNameList, String storeName, String serviceName,
			boolean isMain, long maxWaitMs) throws Exception {
		List<String> lockedList = new ArrayList<String>();
		boolean isFastMode = maxWaitMs > 0;
		long deadline = isFastMode ? System.currentTimeMillis() + maxWaitMs : -1;
		for (String shardName : shardNameList) {
			long accountWaitMs = -1;
			if (isFastMode) {
				accountWaitMs = deadline - System.currentTimeMillis();
				if (accountWaitMs <= 0) {
					break;
				}
			}
			// A failed shard stops the loop at once, so the remaining shards are not tried.
			if (!IndexMigrationUtil.lockAccount(serviceName, shardName, isMain, accountWaitMs)) {
				break;
			} else {
				lockedList.add(shardName);
			}
		}
		// Comparing the sizes catches both a shard that failed to lock and a break caused by the
		// deadline.
		if (shardNameList.size() == lockedList.size()) {
			return true;
		}
		// Release the shards already locked when not all could be taken
		for (String lockedShard : lockedList) {
			unlockAccount(serviceName, lockedShard, isMain);
		}
		return false;
	}

	private static void unLockShard(Set<String> shardNameList, String storeName, String serviceName, boolean isMain) throws Exception {
		for (String shardName : shardNameList) {
			unlockAccount(serviceName, shardName, isMain);
		}
	}

	/**
	 * -1 selects the retry-count mode of the private overload rather than a deadline.
	 */
	public static boolean lockAccount(String serviceName, String storeName, boolean isMain) {
		return lockAccount(serviceName, storeName, isMain, -1);
	}

	/**
	 * Takes the index lock for one store or shard name in the database lock table and in the Redis
	 * table for its scope, and returns false instead of throwing on any failure. The grid flag is
	 * flipped for inverse-index accounts before the bean and tables are chosen. In retry mode,
	 * each miss also records the store in the migration-operation lock table, and that entry is
	 * removed on success or after the last attempt.
	 */
	private static boolean lockAccount(String serviceName, String storeName, boolean isMain, long maxWaitMs) {
		LOGGER.log(Level.INFO, "locking in index lock table  : {0} isMain {1}", new Object[] { storeName, isMain });
		try {
			final boolean isInverseEnabled = InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(storeName, serviceName);
			isMain = isInverseEnabled ? !isMain : isMain;
			IndexBean indexBeanForGetScope = isMain ? (IndexBean) BeanUtil.lookup("IndexBean", "searchdb")
							: (IndexBean) BeanUtil.lookup("DRIndexBean", "searchdb");
			// The scope comes from the bean of the grid chosen after the flip and determines which
			// Redis lock table is used.
			String scopeName = indexBeanForGetScope.getScopeForLock(serviceName, storeName);
			String lockTable = getLockTableName(serviceName,isMain);
			String redisLockTable = getRedisLockTableName(serviceName,isMain,scopeName);
			String migrationOpLockTable = getMigrationOperationLockTableName(isMain);
			String migrationOpRedisTable =  getMigrationOperatonRedisTableName(isMain);
			if (maxWaitMs > 0) {
				// Bounded wait: retry every 500 ms until the deadline passes
				long deadline = System.currentTimeMillis() + maxWaitMs;
				while (System.currentTimeMillis() < deadline) {
					// Unlike retry mode, the bounded wait neither takes over idle locks nor
					// records the store in the migration-operation table while waiting.
					if (Lock.insertLock(lockTable, redisLockTable, storeName, -1)) {
						Lock.removeLock(migrationOpLockTable, migrationOpRedisTable, storeName);
						return true;
					}
					Thread.sleep(500);
				}
				LOGGER.log(Level.INFO, "Lock obtain failed for store {0} service {1}", new Object[]{storeName, serviceName});
				return false;
			}
			// The defaults of 30 attempts and a 10000 ms sleep after each miss add up to about 300
			// s in the worst case before false is returned.
			int maxRetryLimit = Integer.parseInt(SearchGridUtil.getConfValue("lock-retry-limit", "30"));
			for (int retryLockCounter = 0 ; retryLockCounter < maxRetryLimit; retryLockCounter++) {
				boolean result = Lock.insertLock(lockTable, redisLockTable, storeName, -1);
				if (result) {
					Lock.removeLock(migrationOpLockTable, migrationOpRedisTable, storeName);
					LOGGER.log(Level.INFO, "Account locked ", new Object[] { storeName, isMain });
					return true;
				}
				String lockValue = RedisLock.getRedisValue(redisLockTable, storeName);
				// Take over a normal lock that has been idle for more than 5 minutes
				if (lockValue != null && Lock.getLockType(lockValue) == 0
						&& Lock.getLockTime(lockValue) < System.currentTimeMillis() - (300 * 1000)) {
					// The existing lock is rewritten rather than inserted, because insertLock has
					// just failed for this store.
					Lock.updateLock(lockTable, redisLockTable, storeName, -1);
					LOGGER.log(Level.INFO, "NORMAL_LOCK idle for 5 min. So updating lock.");
					Lock.removeLock(migrationOpLockTable, migrationOpRedisTable, storeName);
					return true;
				}
				// Recorded after each miss, before the sleep, so the store stays listed as waiting
				// for as long as it retries.
				Lock.insertLockInMigrationLockTable(migrationOpLockTable , migrationOpRedisTable, storeName);
				Thread.sleep(Long.parseLong(SearchMigrationUtil.getConfValue("migration-lock-sleep-time", "10000")));
			}
			// Reached only after every attempt has failed; the waiting entry is removed before
			// false is returned.
			Lock.removeLock(migrationOpLockTable , migrationOpRedisTable, storeName);
		} catch (Exception ex) {
			String msg = "Exception while inserting lock for account " + storeName;
			LOGGER.log(Level.SEVERE, msg, ex);
		}
		return false;
	}

	/**
	 * Reads the Redis lock value for the store's scope and returns true only for lock type -1; no
	 * value means not locked. The grid flag is flipped for inverse-index accounts in the same way
	 * as in lockAccount, so both methods look at the same table.
	 */
	public static boolean isAccountManuallyLocked(String serviceName, String storeName, boolean isMain) throws Exception {
		boolean isInverseEnabled = InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(storeName, serviceName);
		isMain = isInverseEnabled ? !isMain : isMain;
		IndexBean indexBeanForGetScope = isMain ? (IndexBean) BeanUtil.lookup("IndexBean", "searchdb")
						: (IndexBean) BeanUtil.lookup("DRIndexBean", "searchdb");
		String scopeName = indexBeanForGetScope.getScopeForLock(serviceName, storeName);
		String lockValue = RedisLock.getRedisValue(getRedisLockTableName(serviceName,isMain,scopeName), storeName);
		return lockValue != null && Lock.getLockType(lockValue) == -1;
	}

	/**
	 * Returns false at the first shard without a type -1 lock and logs it; a shard locked with
	 * another type counts as not locked.
	 */
	public static boolean isAllShardLockedForMigration(String storeName, String serviceName, boolean isMain) throws Exception {
		if (!ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName)) {
			return isAccountManuallyLocked(serviceName, storeName, isMain);
		}

		for (String shardName : getShardNameList(storeName, serviceName)) {
			if (!isAccountManuallyLocked(serviceName, shardName, isMain)) {
				LOGGER.log(Level.WARNING,"isAllShardLockedForMigration: Shard {0} is not locked for store {1} service {2}",new Object[] { shardName, storeName, serviceName });
				return false;
			}
		}
		return true;
	}

	/**
	 * Flips the grid flag for inverse-index accounts before choosing the bean and tables, matching
	 * lockAccount. Errors during removal are logged, not thrown, but the inverse-index check
	 * before the try can still throw.
	 */
	public static void unlockAccount(String serviceName, String storeName ,boolean isMain) throws Exception {
		LOGGER.log(Level.INFO, "removing from index lock table  : {0} isMain {1}", new Object[] { storeName, isMain });
		boolean isInverseEnabled = InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(storeName, serviceName);
		isMain = isInverseEnabled ? !isMain : isMain;
		try {
			IndexBean indexBeanForGetScope = isMain ? (IndexBean) BeanUtil.lookup("IndexBean", "searchdb")
							: (IndexBean) BeanUtil.lookup("DRIndexBean", "searchdb");
			String scopeName = indexBeanForGetScope.getScopeForLock(serviceName, storeName);
			Lock.removeLock(getLockTableName(serviceName, isMain),
					getRedisLockTableName(serviceName, isMain, scopeName), storeName);
		} catch (Exception ex) {
			String msg = "Exception while removing lock for account " + storeName;
			LOGGER.log(Level.SEVERE, msg, ex);
		}
	}

	private static String getLockTableName(String serviceName,boolean isMain){
		return isMain ? SearchGridUtil.getIndexOperationsLockTableName(serviceName) : SearchGridUtil.getDRIndexLockTableName(serviceName);
	}

	private static String getMigrationOperationLockTableName(boolean isMain) {
		return isMain ? "MigrationOperationLockTable" : "DRMigrationOperationLockTable";
	}
	
	private static String getRedisLockTableName(String serviceName, boolean isMain, String scopeName)
			throws Exception {
		if (SearchGridUtil.isDeltaService(serviceName)) {
			return isMain ? SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName) :
                SearchGridUtil.getDRIndexRedisLockTableName(serviceName,scopeName);
		}
		return isMain ? SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName) :
		        SearchGridUtil.getDRIndexRedisLockTableName(serviceName, scopeName);
	}

	private static String getMigrationOperatonRedisTableName(boolean isMain) {
		return isMain ? "migrationoperation_lock_table" : "dr_migrationoperation_lock_table";
	}

	/**
	 * Passes a count of 0 to the overload below.
	 */
	public static void startLiveIndexing(String serviceName, String storeName) throws Exception {
		startLiveIndexing(serviceName, storeName, 0l);
	}

	/**
	 * Restarts live indexing by removing and then re-adding the REFRESH_INDEX process-state row
	 * for the store, with "-1" and the given count. Shard-wise accounts are skipped with only a
	 * log line.
	 */
	public static void startLiveIndexing(String serviceName, String storeName,long count) throws Exception {
		if (ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName)) {
			LOGGER.log(Level.INFO,"Warning !!!,  shardLock enabled account, hence quitting live index for {0} under {1} ", new Object[] {storeName,serviceName});
			return;
		}
		final OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean_NT", "searchdb");
		offlineChangeBean.removeOfflineProcessingState(serviceName, storeName, SearchGridConstants.REFRESH_INDEX, "-1", null,0);
		offlineChangeBean.addToProcessStateTable(serviceName, storeName, "-1", SearchGridConstants.REFRESH_INDEX, 0, 15, null, null, null, -1, count);
	}

	public static void stopLiveIndexing(String serviceName, String storeName) throws Exception {
		  stopLiveIndexing(serviceName, storeName,0l);
	}

	/**
	 * Removes the REFRESH_INDEX state, then waits while the store appears in the parser-operation
	 * lock list, for at most 30 checks of 500 ms, about 15 s. It returns either way, without
	 * reporting whether the parser finished.
	 */
	public static void stopLiveIndexing(String serviceName, String storeName,long duration) throws Exception {
		if (ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName)) {
			LOGGER.log(Level.INFO,"Warning !!!,  shardLock enabled account, hence quitting live index for {0} under {1} ", new Object[] {storeName,serviceName});
			return;
		}
		final OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean_NT", "searchdb");
		offlineChangeBean.removeOfflineProcessingState(serviceName, storeName, SearchGridConstants.REFRESH_INDEX, "-1", null,duration);
		int maxRetryCount = 30;
		// Wait briefly for any running parser operation on the store to finish
		while (Lock.getLockList("ParserOperationLockTable", "parseroperation_lock_table").contains(storeName)
				&& maxRetryCount-- > 0) {
			Thread.sleep(500);
		}
	}

    /**
     * Sets the store's row for this feature type to status 14, the same value that submitJobs
     * treats as an interruption when a task returns it; clientType 2 picks the main migration
     * table.
     */
    public static void updateInterruptMigrationStatus(String serviceName, String storeName,int clientType,int featureType) throws Exception {
        final DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
        String migrationTableName = SearchMigrationUtil.getMigrationTableName(clientType == 2);
        beanForSearchDB.updateMigrationStatus(migrationTableName, storeName, featureType, serviceName, 14, -1L);
    } 

    /**
     * Throws OperationInterruptionException once interruptMigration has set the key for this grid
     * and type. The comparison ignores case, a missing value counts as "false", and clientType 2
     * reads the main key.
     */
    public static void checkAndThrowInterruptException(final String serviceName, final String storeName,final int featureType,final int clientType) throws Exception {
        String migrationInterruptedKey = getMigrationInterruptedKey(clientType == 2, featureType);
        if(SearchMigrationUtil.getConfValue(migrationInterruptedKey, "false").equalsIgnoreCase("true")){
            LOGGER.log(Level.INFO,"Migration interrupted for FeatureType: {0}, Service: {1}, StoreName: {2}",new Object[]{featureType,serviceName,storeName});
            throw new MigrationException.OperationInterruptionException("Operation Interrupted");
        } 
    } 
   
    /**
     * Submits every callable to the given pool, sleeping WAIT_TIME_FOR_QUEUE ms whenever the queue
     * is near its limit and checking for an interrupt before each submit, then waits on all the
     * futures. It returns 10 if any task returned 10 and 1 otherwise; an empty list returns 1
     * without submitting anything.
     */
    public static int submitJobs(String storeName,String serviceName,List<Callable> callableList,int clientType,int featureType,ZSThreadPool threadExecutors,long WAIT_TIME_FOR_QUEUE) throws Exception {
        int migrationStatus = 1;    
        if(callableList.size()>0){
            List<Future> allResultList = new ArrayList<>();
            for (Callable callable : callableList) {
                while(ExecutorsManager.isQueueMaxLimitReached(threadExecutors.getQueue().size(), threadExecutors.getQueue().remainingCapacity())){
                    Thread.sleep(WAIT_TIME_FOR_QUEUE);
                }
                // If an interrupt is found part way through, tasks already submitted keep running
                // and their results are not awaited.
                checkAndThrowInterruptException(serviceName, storeName, featureType, clientType);
                allResultList.add(threadExecutors.submit(callable));
            }
            boolean isMajorExceptionOccurred = false;
            boolean isMigrationInterrupted = false;
            // Every future is awaited before the outcome is decided, so all submitted tasks finish
            // even when one reports a problem; a task that throws makes get throw an
            // ExecutionException here instead.
            for (Future future : allResultList) {
                Integer status = (Integer) future.get();
                if(status == 10){
                    migrationStatus = 10;
                } else if (status == 18) {
                    isMajorExceptionOccurred = true;
                } else if (status == 14){
                    isMigrationInterrupted = true;
                }   
            }

            // Status 18 takes priority over 14: if both occur, only the major exception is thrown.
            if(isMajorExceptionOccurred){
                throw new MigrationException.MigrationMajorException("Major Exception occurred while running optimise for storename "+ storeName +" servicename "+ serviceName);
            }    

            if(isMigrationInterrupted){
                throw new MigrationException.OperationInterruptionException("Migration interrupted for storename "+ storeName +" servicename "+ serviceName);
            }   
        }
        return migrationStatus;
    }	

    /**
     * Prefixes the message with class, service and store, logs it, and stores it in the migration
     * logs table with the current time. When e is present, its full stack trace text goes into the
     * exception column. clientType 2 is recorded as main.
     */
    public static void logAndAddtoMigrationLogsTable(Level level,String serviceName, String storeName,int featureType,int clientType, String logMessage,String className,Exception e ) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        boolean isMain = clientType == 2;
        logMessage = "className : " + className + " , serviceName : " + serviceName + " , storeName :  " + storeName +  ", "+ logMessage;
        if(e != null){           
            e.printStackTrace(pw);
            String errorMessage = sw.toString();
            LOGGER.log(level, logMessage, e);
            addToMigrationLogsTable(serviceName, storeName, featureType,System.currentTimeMillis(),isMain,logMessage,errorMessage);     
        } else {
            LOGGER.log(level, logMessage);
            addToMigrationLogsTable(serviceName, storeName, featureType, System.currentTimeMillis(), isMain, logMessage, null);
        }       
    }	

    /**
     * Set only inside the load body and cleared in its finally block, so a call made while a load
     * is in progress skips starting another one.
     */
    private static boolean isMigrationDbLoadRunning = false;
    /**
     * Starts the load only when none is running and migration-db-load-triggered is "true". It
     * calls run() on the Thread object, so the load executes on the calling thread and this method
     * returns only after the load ends.
     */
    public static void startMigrationLoadToDb() throws Exception{
        if(!isMigrationDbLoadRunning && Boolean.parseBoolean(SearchMigrationUtil.getConfValue("migration-db-load-triggered", "false"))) {
            MIGRATION_DB_LOAD_THREAD.run();
        } 
    }

	/**
	 * Reads the feature type, grid, time window, service and row cap from config and loads
	 * matching candidates into the migration table through the DFS bean. If a setting cannot be
	 * parsed, the exception is logged, and the finally block still clears the running flag and
	 * resets migration-db-load-triggered and fetch-merge-candidate-from-db to "false".
	 */
	private static final  Thread MIGRATION_DB_LOAD_THREAD = new Thread(() -> {
		try {
			LOGGER.log(Level.INFO, "migration db load started");
            IndexMigrationUtil.isMigrationDbLoadRunning = true;
			int migrationType = Integer.parseInt(SearchMigrationUtil.getConfValue("migration-db-load-migration-type", ""));
			boolean isMain = Boolean.parseBoolean(SearchMigrationUtil.getConfValue("migration-db-load-is-main", ""));
			long fromTime = Long.parseLong(SearchMigrationUtil.getConfValue("migration-db-load-from-time", ""));
			long toTime = Long.parseLong(SearchMigrationUtil.getConfValue("migration-db-load-to-time", ""));
			String serviceName = SearchMigrationUtil.getConfValue("migration-db-load-service", "").trim();
			// A service of "all", in any letter case, is passed on as null.
			if (serviceName.equalsIgnoreCase("all")) {
				serviceName = null;
			}
			// Written before the load begins, so it records when the run started, not when it
			// finished.
			SearchMigrationUtil.updateConfValue("last-migration-db-load-run-time", "" + System.currentTimeMillis());
			int rowsToLoad = Integer.parseInt(
			SearchMigrationUtil.getConfValue("migration-load-max-rows-to-load", "1000000"));
			final DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
			beanForSearchDB.updateMigrationStoreNames(SearchMigrationUtil.getMigrationTableName(isMain), migrationType,
					serviceName, rowsToLoad, fromTime, toTime, dbLoadedDataSet);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while loading migration data from db", e);
		}  finally {
			try {
                IndexMigrationUtil.isMigrationDbLoadRunning = false;
        		SearchMigrationUtil.updateConfValue("migration-db-load-triggered", "false");
				SearchMigrationUtil.updateConfValue("fetch-merge-candidate-from-db", "false");               
				LOGGER.log(Level.INFO, "migration db load completed.");
			} catch (Exception ex) {
				LOGGER.log(Level.SEVERE, "Exception while updating property", ex);
			}
		}
	});

    /**
     * Exceptions from the lookup or the insert are logged and not rethrown, so a failed log write
     * does not interrupt the caller.
     */
    public static void addToMigrationLogsTable(String serviceName, String storeName, int featureType, long migrationTime, boolean isMain, String logMessage, String exception) {
        try {
            SearchMigrationBean searchMigrationBean = (SearchMigrationBean) BeanUtil.lookup("SearchMigrationBean", "searchdb");
            searchMigrationBean.addToMigrationLogsTable(serviceName, storeName, featureType, migrationTime, isMain, logMessage, exception);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while updating SearchMigrationLogsTable", e);
        }

    }
     /**
      * An empty line is accepted. "ABc12_," matches and "a-b" does not.
      */
     public static boolean validateMigrationFileContentLine(String line){
        // A null line makes matcher throw a NullPointerException.
        Pattern pattern = Pattern.compile("^[A-Za-z0-9_,]*$");
        Matcher matcher = pattern.matcher(line);
        return matcher.matches();
    }

     /**
      * Queries every replica location of the block in parallel for its match-all document count
      * and returns the location with the highest count. Nodes listed in blacklisted-dfs-ip give no
      * count, ties keep the earlier location, and if every node is blacklisted the result is null.
      * For example, counts of 5, 9 and 9 select the second location.
      */
     public static String getMaxDocsReplicationIp(String service, String storeName, int clientType, BlockInfo blockInfo)
            throws Exception {
        String maxDocsReplicationIp = null;
        int maxDocsCountInReplication = -1;
        String[] locations = blockInfo.getLocations();
        if(locations == null || locations.length == 0){
            return null;
        }
        // One thread per location lets every replica be queried at the same time; the length check
        // above keeps the thread count from being 0, which newFixedThreadPool rejects.
        ExecutorService executor = Executors.newFixedThreadPool(locations.length);
        List<Future<Integer>> futures = new ArrayList<>();
        try{
            for(String node: locations){
                Future<Integer> future = executor.submit(() -> {
                    // The blacklist is a single config string that is checked with contains
                    // against the node text.
                    if(SearchGridUtil.getConfValue("blacklisted-dfs-ip", "").contains(node)){
                        return null;
                    }                   
                   return ValidateDocsCount.getNoOfResultsFromIndex(service,storeName,"*:*",blockInfo,node,clientType);
                });
                futures.add(future);
            }
            for(int i=0;i<futures.size();i++){
                // get blocks until that replica answers; a failed query throws from here, and the
                // finally block still shuts the executor down.
                Integer docsCount = futures.get(i).get();
                // Blacklisted nodes yield no count and are skipped
                if(docsCount != null && docsCount > maxDocsCountInReplication){
                   maxDocsCountInReplication = docsCount;
                   maxDocsReplicationIp = locations[i];
                }   
            }

        } finally {
            executor.shutdown();
        }
 
        return maxDocsReplicationIp;
    }
 
    /**
     * Pass-through to SearchAdminBean.getSearchResultAsMap for one block and location, with the
     * paging, sort and query taken from the caller and the remaining arguments fixed.
     */
    public static HashMap getSearchResults(String service, String storeName, int clientType,String query,String blockId,String location,int sortCriteria ,boolean isDesc,int start, int noOfResults) throws Exception {
        SearchAdminBean searchAdminBean = (SearchAdminBean) BeanUtil.lookup("SearchAdminBean", "searchdb");
        return searchAdminBean.getSearchResultAsMap(service, storeName, query, start, noOfResults, null, false, null, "AccountKey",
                    "-1", "", null, isDesc, sortCriteria, clientType,false,blockId,location,true,false,null,null);
    }

    /**
     * Builds a map from block id to node using the Block_Details array, reading "Block ID" and
     * "INDEX STATS IP" from each entry. A repeated block id keeps the last node, and a missing key
     * throws a JSONException.
     */
    public static HashMap<String, String>getBlockVsMaxDocsNodeMap(JSONObject indexStatsJSON) {
        HashMap<String,String> blockVsMaxDocsNodeMap = new HashMap<String, String>();
        JSONArray blockDetails = indexStatsJSON.getJSONArray("Block_Details");
        for(int i =0 ;i< blockDetails.length();i++){
            String blockId = blockDetails.getJSONObject(i).getString("Block ID");
            String maxDocsNode=blockDetails.getJSONObject(i).getString("INDEX STATS IP");
            blockVsMaxDocsNodeMap.put(blockId,maxDocsNode);
        }
        return blockVsMaxDocsNodeMap;
    }

    public static DFSMgmtBean getDFSMgmtBean() throws Exception{
        return (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
    }

    /**
     * Prefers the node recorded for the block in blockVsMaxDocsNodeMap. If the map is null or
     * empty, or has no non-empty entry for the block, the throttler picks from locations and that
     * choice is returned directly. Either way, selectAndIncrementLessLoadedNode is called exactly
     * once per call.
     */
    public static String getMigrationNode(String blockId, String[] locations, int clientType ,Map<String, String> blockVsMaxDocsNodeMap , int featureType) throws Exception {
        String selectedNode = null;
        if(blockVsMaxDocsNodeMap != null && !blockVsMaxDocsNodeMap.isEmpty() && blockVsMaxDocsNodeMap.get(blockId) != null && !(blockVsMaxDocsNodeMap.get(blockId)).isEmpty()){
            selectedNode = blockVsMaxDocsNodeMap.get(blockId);
        } else {
            selectedNode = DataNodeParallelWriteThrottler.selectAndIncrementLessLoadedNode(locations, clientType);
            LOGGER.log(Level.INFO, "MigrationType - {0} :: Node selected from first non-blacklisted locations :: node {1} , blockId {2}", new Object[]{featureType, selectedNode, blockId});
            return selectedNode;  
        }   

        if(selectedNode != null){
           LOGGER.log(Level.INFO, "MigrationType - {0} :: Node selected based on max docs replication :: node {1} , blockId {2}", new Object[]{featureType, selectedNode, blockId});
           // Passing a single-element array makes the throttler record the mapped node; its return
           // value is ignored because the node is already chosen.
           DataNodeParallelWriteThrottler.selectAndIncrementLessLoadedNode(new String[]{selectedNode}, clientType);      
        }    
        return selectedNode;
    }

}
