/*
 * Runs two pools of background threads that drain per-service index-offload work, one pool for the
 * main index and one for DR. Class loading builds both queues and starts the dispatcher threads.
 * The public add methods wrap a service name in a queue entry and enqueue it only when indexing
 * and index offload are enabled for that service. Each dispatcher takes an entry and repeatedly
 * fetches and processes index data through a normal or inverse-index helper until there is no data
 * left or the helper returns false. It then hands the entry back to the queue through
 * removeFromCurrProcessed.
 */
package com.adventnet.zoho.search.index.helper;

import com.adventnet.zoho.search.core.thread.GridSwitchHandler;
import com.adventnet.zoho.search.index.EventQueue;
import com.adventnet.zoho.search.index.EventQueueType;
import com.adventnet.zoho.search.index.IndexDataObject;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.zoho.conf.Configuration;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ShardIndexOffloadIndexEngine
{
  private static final Logger LOGGER = Logger.getLogger(ShardIndexOffloadIndexEngine.class.getName());

  /**
   * Shared by every main dispatcher thread and assigned in the static block, which runs before any
   * static add method can use it.
   */
  private static EventQueue eventQueue = null;
  private static EventQueue drEventQueue = null;

  static
  {
    // Runs once when the class is loaded, so the first call to an add method also starts all
    // worker threads.
    initialize();
  }

  private static boolean initialize()
  {
    // Both queues get the same constructor argument, which is separate from the worker-thread
    // counts read from configuration below.
    eventQueue = new EventQueue(SearchGridUtil.getOffloadIndexThreadCount());
    drEventQueue = new EventQueue(SearchGridUtil.getOffloadIndexThreadCount());
    // A missing key gives one thread per pool; a value of zero or less starts no dispatcher, so
    // nothing in this class drains that queue.
    int workerThreads = Configuration.getInteger( "search.shard.index.offload.main.threads.count" , 1);
    int drWorkerThreads = Configuration.getInteger( "search.shard.index.offload.dr.threads.count" , 1);
    for(int i = 0; i < workerThreads; i++)
    {
      new EventDispatcher(eventQueue, "ShardIndexOffloadThread-"+ i).start();
    }
    LOGGER.log(Level.INFO, "SeparateIndexEngine initialized with {0} threads", workerThreads);

    for(int i = 0; i < drWorkerThreads; i++)
    {
      new DREventDispatcher(drEventQueue, "DRShardIndexOffloadThread-"+ i).start();
    }
    LOGGER.log(Level.INFO, "SeparateIndexEngine initialized with {0} threads", drWorkerThreads);
    // The static block ignores this return value.
    return true;
  }


  /**
   * Builds the entry with fixed OffloadAccountsInfo.SEPARATEDB and INDEX_OFFLOAD values, so the
   * caller only chooses the service.
   */
  public static void addDocToMainIndex(String serviceName) throws Exception
  {
    addDocToMainIndex(new EventQueueType(serviceName,OffloadAccountsInfo.SEPARATEDB, SearchGridConstants.INDEXEVENTTYPE.INDEX_OFFLOAD));
  }
  
 /**
   * Queues the service for main indexing when indexing and index offload are enabled for it.
   * @param eventQueueType Queue entry for the service.
   */
  private static void addDocToMainIndex(EventQueueType eventQueueType)
  {
    
    // Both checks must pass; otherwise the request is dropped silently, with nothing logged.
    if(IndexUtil.checkForIndexing(eventQueueType.getServiceName()) && OffloadAccountsInfo.isIndexOverloadEnabled(eventQueueType.getServiceName()))
    {
      LOGGER.log(Level.FINE, " adding service to the queue {0} ", eventQueueType);
      eventQueue.add(eventQueueType);
    }
  }

  
  public static void addDocToDRIndex(String serviceName) throws Exception
  {
    addDocToDRIndex(new EventQueueType(serviceName,OffloadAccountsInfo.SEPARATEDB, SearchGridConstants.INDEXEVENTTYPE.INDEX_OFFLOAD));
  }
  
 /**
   * Queues the service for DR indexing when indexing and index offload are enabled for it.
   * @param eventQueueType Queue entry for the service.
   */
  private static void addDocToDRIndex(EventQueueType eventQueueType)
  {
    
    // Same gate as the main path but feeds the DR queue, so one service can sit in both queues and
    // be processed by each pool independently.
    if(IndexUtil.checkForIndexing(eventQueueType.getServiceName()) && OffloadAccountsInfo.isIndexOverloadEnabled(eventQueueType.getServiceName()))
    {
      LOGGER.log(Level.FINE, " adding service to the queue {0} ", eventQueueType);
      drEventQueue.add(eventQueueType);
    }
  }
  

  /**
   * Main-index worker: one thread per configured count, all sharing the same queue.
   */
  static class EventDispatcher extends Thread
  {
    private EventQueue queue = null;

    public EventDispatcher(EventQueue queue, String name)
    {
      this.queue = queue;
      setName(name);
    }

    @Override
    public void run()
    {
      // The read-only flag is checked only between entries; once it is set, the thread returns and
      // this class never restarts it.
      while(!SearchGridUtil.isReadOnlyMode)
      {
        EventQueueType eventQueueType = null;
        String serviceName = "";
        String scopeName = "";
        // Captured so the per-store renames made below can be undone in finally.
        String threadName = Thread.currentThread().getName();

        try
        {
          eventQueueType = (EventQueueType)queue.remove();
          // A null entry is skipped, and finally does not release anything because it checks for
          // null.
          if(eventQueueType == null)
          {
            continue;
          }
          serviceName = eventQueueType.getServiceName();
          scopeName = eventQueueType.getScopeName();
          
          boolean isDRConflictOccurs = GridSwitchHandler.isDRConflictOccurs(serviceName);
          // On a DR conflict the entry is dropped after a one-second pause; finally still releases
          // it, and it is not re-added, so that service's work waits for a later add call.
          if(isDRConflictOccurs)
          {
            LOGGER.log(Level.FINE, "DR Conflict has occurred, so stopped processing in main for service {0} ", serviceName);
            try
            {
              Thread.sleep(1000);
            }
            catch(Exception e)
            {
              LOGGER.log(Level.FINER, "exception in thread sleep for perdoc delay", e);
            }
            continue;
          }

          boolean canProcessChanges = true;
          // Each pass handles one unit of index data; the loop ends when the fetch returns null or
          // the helper's process returns false.
          while(canProcessChanges)
          {
            long start = System.currentTimeMillis();
            ShardIndexOffloadEngineHelper shardIndexOffload = new ShardIndexOffloadEngineHelper();
            IndexDataObject indexDataObject = shardIndexOffload.getIndexDataObjectToProcess(serviceName, null , scopeName);

            if(indexDataObject == null)
            {
              break;
            }

            // The index type is chosen per store on every pass, and the thread name gets the store
            // name and the mode as a suffix.
            if(!InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(indexDataObject.getStoreName(), indexDataObject.getServiceName()))
            {
              Thread.currentThread().setName(threadName + "_" + indexDataObject.getStoreName() + "_NORMALINDEX");
              canProcessChanges = shardIndexOffload.process(serviceName, indexDataObject.getStoreName(), scopeName, indexDataObject.getDataObject(), indexDataObject.getDbQueryMetricsObj());
            }
            else
            {
              Thread.currentThread().setName(threadName + "_" + indexDataObject.getStoreName() + "_INVERSEINDEX");
              InverseShardIndexOffloadEngineHelper inverseIndexEngineHelper = new InverseShardIndexOffloadEngineHelper();
              canProcessChanges = inverseIndexEngineHelper.process(serviceName, indexDataObject.getStoreName(), scopeName, indexDataObject.getDataObject(), indexDataObject.getDbQueryMetricsObj());
            }
            
            // The recorded time covers both the fetch and the processing of this pass, tagged
            // "main".
            DataCollectionUtil.miIndexThreadStats("main",serviceName, scopeName, (System.currentTimeMillis()-start));
          }
        }
        catch(Throwable th)
        {
          // Throwable is caught so that one failing service cannot end the worker thread; the
          // entry is still released in finally.
          LOGGER.log(Level.SEVERE, "Unable to index documents for service :  " + serviceName, th);
        }
        finally
        {
          Thread.currentThread().setName(threadName);
          if(eventQueueType != null)
          {
            // Tells the queue that this entry is no longer in progress, whether processing
            // finished, broke off or threw.
            queue.removeFromCurrProcessed(eventQueueType.getQueueInfo());
          }
        }
      }
    }
  }


  /**
   * DR-index worker: like EventDispatcher but without the DR-conflict check, using the DR helpers,
   * tagging stats "dr", and calling the grid-switch handler after draining.
   */
  static class DREventDispatcher extends Thread
  {
    private EventQueue queue = null;

    public DREventDispatcher(EventQueue queue, String name)
    {
      this.queue = queue;
      setName(name);
    }

    @Override
    public void run()
    {
      while(!SearchGridUtil.isReadOnlyMode)
      {
        EventQueueType eventQueueType = null;
        String serviceName = "";
        String scopeName = "";
        String threadName = Thread.currentThread().getName();

        try
        {
          eventQueueType = (EventQueueType)queue.remove();
          if(eventQueueType == null)
          {
            continue;
          }
          serviceName = eventQueueType.getServiceName();
          scopeName = eventQueueType.getScopeName();

          boolean canProcessChanges = true;
          while(canProcessChanges)
          {
            long start = System.currentTimeMillis();
            DRShardIndexOffloadIndexEngineHelper indexEngineHelper = new DRShardIndexOffloadIndexEngineHelper();
            IndexDataObject indexDataObject = indexEngineHelper.getIndexDataObjectToProcess(serviceName, null , scopeName);

            if(indexDataObject == null)
            {
              break;
            }

            if(!InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(indexDataObject.getStoreName(), indexDataObject.getServiceName()))
            {
              Thread.currentThread().setName(threadName + "_" + indexDataObject.getStoreName() + "_NORMALINDEX");
              canProcessChanges = indexEngineHelper.process(serviceName, indexDataObject.getStoreName(), scopeName, indexDataObject.getDataObject(), indexDataObject.getDbQueryMetricsObj());
            }
            else
            {
              Thread.currentThread().setName(threadName + "_" + indexDataObject.getStoreName() + "_INVERSEINDEX");
              DRInverseShardOffloadIndexEngineHelper inverseIndexEngineHelper = new DRInverseShardOffloadIndexEngineHelper();
              canProcessChanges = inverseIndexEngineHelper.process(serviceName, indexDataObject.getStoreName(), scopeName, indexDataObject.getDataObject(), indexDataObject.getDbQueryMetricsObj());
            }
            
            DataCollectionUtil.miIndexThreadStats("dr",serviceName, scopeName, (System.currentTimeMillis()-start));
          }

          // Reached only when the inner loop ends normally; if processing throws, this call is
          // skipped for that entry.
          GridSwitchHandler.handleGridSwitchForDR(serviceName);
        }
        catch(Throwable th)
        {
          LOGGER.log(Level.SEVERE, "Unable to index dr documents for service :  " + serviceName, th);
        }
        finally
        {
          Thread.currentThread().setName(threadName);
          if(eventQueueType != null)
          {
            queue.removeFromCurrProcessed(eventQueueType.getQueueInfo());
          }
        }
      }
    }
  }
}
