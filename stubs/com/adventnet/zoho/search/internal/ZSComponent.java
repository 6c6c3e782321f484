/*
 * Stand-in for the search grid's component registry, which hands out the infrastructure
 * clients. Each client is the stand-in of this package's neighbours (fs, cache, compressor,
 * queue, endecrypt, fileparser, stats, taskengine) and works on this machine; the stateless and
 * shared ones are single instances, the file system and cache clients are made per call.
 */
package com.adventnet.zoho.search.internal;

import com.adventnet.zoho.search.cache.handler.CacheClient;
import com.adventnet.zoho.search.cache.object.CacheType;
import com.adventnet.zoho.search.compressor.handler.CompressorClient;
import com.adventnet.zoho.search.endecrypt.handler.EnDecryptClient;
import com.adventnet.zoho.search.fileparser.handler.FileParserClient;
import com.adventnet.zoho.search.fs.handler.FSBalancer;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.fs.handler.FSMethodClient;
import com.adventnet.zoho.search.fs.handler.LocalDFS;
import com.adventnet.zoho.search.queue.handler.QueueClient;
import com.adventnet.zoho.search.stats.handler.StatsClient;
import com.adventnet.zoho.search.taskengine.handler.TaskEngineClient;

public class ZSComponent {

	private static final CompressorClient COMPRESSOR_CLIENT = new CompressorClient();

	private static final EnDecryptClient EN_DECRYPT_CLIENT = new EnDecryptClient();

	private static final FSClientTypeManager FS_CLIENT_TYPE_MANAGER = new FSClientTypeManager();

	private static final MailClient MAIL_CLIENT = new MailClient();

	private static final QueueClient LOGS_QUEUE_CLIENT = new QueueClient("logs");

	private static final QueueClient M_QUEUE_CLIENT = new QueueClient("mq");

	private static final StatsClient STATS_CLIENT = new StatsClient();

	private static volatile FileParserClient fileParserClient;

	private static volatile TaskEngineClient taskEngineClient;

	private ZSComponent() {
	}

	public static CacheClient getCacheClient() {
		return new CacheClient(null, 1, CacheType.BASIC);
	}

	public static CacheClient getCacheClient(String poolName, int shard, CacheType cacheType) {
		return new CacheClient(poolName, shard, cacheType);
	}

	public static CompressorClient getCompressorClient() {
		return COMPRESSOR_CLIENT;
	}

	public static EnDecryptClient getEnDecryptClient() {
		return EN_DECRYPT_CLIENT;
	}

	public static FileParserClient getFileParserClient() {
		if (fileParserClient == null) {
			synchronized (ZSComponent.class) {
				if (fileParserClient == null) {
					fileParserClient = new FileParserClient();
				}
			}
		}
		return fileParserClient;
	}

	public static FSClientTypeManager getFSClientTypeManager() {
		return FS_CLIENT_TYPE_MANAGER;
	}

	/**
	 * A client of the store's DFS path in the cluster of the client type.
	 */
	public static FSClient getFSClient(String storeName, String dfsPath, int clientType) {
		return new FSClient(LocalDFS.getCluster(clientType), storeName, dfsPath, null);
	}

	/**
	 * A client of the store's DFS path for the given block, in the block's cluster (the common
	 * DFS cluster when the id names none).
	 */
	public static FSClient getFSClient(String storeName, String dfsPath, String blockId) {
		return new FSClient(getCluster(blockId, LocalDFS.getCommonClientType()), storeName, dfsPath, blockId);
	}

	public static FSClient getFSClient(String storeName, String serviceName, String dfsPath, String blockId, int clientType, boolean isSearch) {
		return new FSClient(getCluster(blockId, clientType), storeName, dfsPath, blockId);
	}

	/**
	 * A client that writes into the given block, or into a new block on its first write when the
	 * id is null or only names a cluster ("NN_Search:").
	 */
	public static FSClient getFSClientForWrite(String storeName, String dfsPath, String blockId, short replication) {
		return new FSClient(getCluster(blockId, LocalDFS.getCommonClientType()), storeName, dfsPath, blockId);
	}

	public static FSClient getFSClientForWrite(String storeName, String serviceName, String dfsPath, String blockId, int clientType, short replication) {
		return new FSClient(getCluster(blockId, clientType), storeName, dfsPath, blockId);
	}

	public static FSMethodClient getFSMethodClient() {
		return new FSMethodClient();
	}

	public static FSBalancer getFSBalancer() {
		return new FSBalancer();
	}

	public static QueueClient getLogsQueueClient() {
		return LOGS_QUEUE_CLIENT;
	}

	public static QueueClient getMQueueClient() {
		return M_QUEUE_CLIENT;
	}

	public static MailClient getMailClient() {
		return MAIL_CLIENT;
	}

	public static StatsClient getStatsClient() {
		return STATS_CLIENT;
	}

	public static TaskEngineClient getTaskEngineClient() {
		if (taskEngineClient == null) {
			synchronized (ZSComponent.class) {
				if (taskEngineClient == null) {
					taskEngineClient = new TaskEngineClient();
				}
			}
		}
		return taskEngineClient;
	}

	private static String getCluster(String blockId, int clientType) {
		String cluster = LocalDFS.getClusterOfBlock(blockId);
		return cluster != null ? cluster : LocalDFS.getCluster(clientType);
	}
}
