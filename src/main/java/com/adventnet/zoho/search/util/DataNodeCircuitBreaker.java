/*
 * Counts problematic calls to data nodes and opens a circuit for a node, as failed or slow, once
 * its shared Redis counter passes a configured limit. Open nodes are kept in two Redis hashes that
 * map each node to its opening time in milliseconds. They are mirrored in two in-memory sets,
 * which the getters expose and which read as empty while the feature flag is off.
 * incrementFailures counts calls and opens circuits, and pullDataToMemory resyncs the sets from
 * Redis. checkAndExpireData decays counters, probes nodes whose retry period has passed, closes
 * the reachable ones and sends one notification mail per change.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.fs.exception.FSException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DataNodeCircuitBreaker {

  private static final Logger LOGGER = Logger.getLogger(DataNodeCircuitBreaker.class.getName());
  // The sets are replaced, never changed in place, so readers always see a stable set.
  private static volatile HashSet<String> failedDataNodes = new HashSet<>();
  private static volatile HashSet<String> slowDataNodes = new HashSet<>();

  /**
   * When enabled, returns a read-only view of the set object current at call time, so a later
   * replacement of the field is not seen through it. When disabled, returns a new empty mutable
   * set.
   */
  public static Set<String> getFailedDataNodes()
  {
    if(Boolean.parseBoolean(SearchGridUtil.getConfValue("is-datanode-circuit-break-model-enabled", "false")))
    {
      return Collections.unmodifiableSet(failedDataNodes);
    }
    else
    {
      return new HashSet<>();
    }
  }
  
  /**
   * Same rules as getFailedDataNodes, for slow nodes.
   */
  public static Set<String> getSlowDataNodes()
  {
    if(Boolean.parseBoolean(SearchGridUtil.getConfValue("is-datanode-circuit-break-model-enabled", "false")))
    {
      return Collections.unmodifiableSet(slowDataNodes);
    }
    else
    {
      return new HashSet<>();
    }
  }
  
  public static void incrementFailures( String storeName, String dataNode, boolean isFailedCall)
  {
    if( ! Boolean.parseBoolean(SearchGridUtil.getConfValue("is-datanode-circuit-break-model-enabled", "false")) )
    {
      return;
    }
    
    // Stores named in the comma-separated exclusion setting are never counted; a null storeName is
    // always counted.
    if( storeName != null && Arrays.asList(SearchGridUtil.getConfValue("datanode-circuit-break-disabled-accounts","").split(",")).contains(storeName) )
    {
      return; 
    }
    
    try
    {
      // A node whose circuit is already open is not counted again, which also saves the Redis
      // round trip.
      if( failedDataNodes.contains(dataNode) || slowDataNodes.contains(dataNode) )
      {
        return;
      }

      int failedCount = (int) RedisLock.updateCounterValue("datanode_problematic_calls_count", dataNode, 1);

      int noOfSlowDataNodeCallsLimit = Integer.parseInt(SearchGridUtil.getConfValue("circuit-break-slow-datanode-calls-limit", "20"));
      
      // Opens only above the limit: with the default 20, calls returning 1 to 20 stop here and the
      // call returning 21 goes on.
      if( failedCount <= noOfSlowDataNodeCallsLimit )
      {
        return;
      }
      
      // The local sets are refreshed from the hashes before deciding, so a node already open in
      // Redis is not opened twice. A null map leaves its set as it is.
      Map<String, String> failedDataNodesMap = FrameworkRedisUtil.getAllValuesFromHash( FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, "failed_datanodes" );
      Map<String, String> slowDataNodesMap = FrameworkRedisUtil.getAllValuesFromHash( FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, "slow_datanodes" );
      
      if (failedDataNodesMap != null)
      {
        failedDataNodes = new HashSet<>(failedDataNodesMap.keySet());
      }
      if (slowDataNodesMap != null)
      {
        slowDataNodes = new HashSet<>(slowDataNodesMap.keySet());
      }
      
      if( failedDataNodes.contains(dataNode) || slowDataNodes.contains(dataNode) )
      {
        return;
      }
      
      // With count limiting on, nodes stop opening once more than the limit are open. With the
      // default 10, ten open nodes still let an eleventh open; after that the sum is 11 and
      // further nodes are refused.
      if( Boolean.parseBoolean(SearchGridUtil.getConfValue("is-datanode-circuit-break-count-limited", "false")) && (failedDataNodes.size() + slowDataNodes.size()) > Integer.parseInt(SearchGridUtil.getConfValue("circuit-break-datanode-count", "10")))
      {
        return;
      }

      String tableName ;
      // isFailedCall picks the failed or the slow set and hash. The set is copied, changed and
      // then assigned, so readers holding the old set never see it change.
      if(isFailedCall)
      {
        HashSet<String> updatedFailed = new HashSet<>(failedDataNodes);
        updatedFailed.add(dataNode);
        failedDataNodes = updatedFailed;
        tableName = "failed_datanodes";
        DataCollectionUtil.miSearchFailedOpenDataNode(dataNode);
      }
      else
      {
        HashSet<String> updatedSlow = new HashSet<>(slowDataNodes);
        updatedSlow.add(dataNode);
        slowDataNodes = updatedSlow;
        tableName = "slow_datanodes";
        DataCollectionUtil.miSearchSlowOpenDataNode(dataNode);
      }
      // The stored value is the opening time, which checkAndClearOpenNodes compares with the retry
      // period and the mail displays.
      FrameworkRedisUtil.setValueInHash( FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, tableName, dataNode, String.valueOf(System.currentTimeMillis()));

      // Clearing the mail-sent flag and stamping the change time makes the next
      // sendCircuitBreakDataNodeMail report the new state.
      FrameworkRedisUtil.setValue( FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, "slow-datanode-changed-mail-sent", "false");
      FrameworkRedisUtil.setValue( FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, "slow-datanode-last-updated-time", ""+System.currentTimeMillis());

    }
    catch(Exception ex)
    {
      // Any exception is logged and swallowed, so counting never fails the caller.
      LOGGER.log(Level.SEVERE, "Exception while incrementFailures", ex);
    }
  }
  
  /**
   * A local set is replaced only when its key set differs from the hash; a null map from Redis
   * keeps the current set.
   */
  public static void pullDataToMemory ()
  {
    if(Boolean.parseBoolean(SearchGridUtil.getConfValue("is-datanode-circuit-break-model-enabled", "false")))
    {
      Map<String, String> currentFailedDataNodesMap = FrameworkRedisUtil.getAllValuesFromHash( FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, "failed_datanodes" );
      Map<String, String> currentSlowDataNodesMap = FrameworkRedisUtil.getAllValuesFromHash( FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, "slow_datanodes" );
      
      if (currentFailedDataNodesMap != null && !failedDataNodes.equals(currentFailedDataNodesMap.keySet()))
      {
        failedDataNodes = new HashSet<>(currentFailedDataNodesMap.keySet());
      }
      
      if (currentSlowDataNodesMap != null && !slowDataNodes.equals(currentSlowDataNodesMap.keySet()))
      {
        slowDataNodes = new HashSet<>(currentSlowDataNodesMap.keySet());
      }
    }
  }
  
  /**
   * Order matters: counters are decayed first, then the hashes are read once. The same map objects
   * go to checkAndClearOpenNodes, which removes closed nodes from them, so the mail lists only
   * nodes still open.
   */
  public static void checkAndExpireData () throws Exception
  {
    clearNodeFailureCount();
    Map<String, String> failedNodes = FrameworkRedisUtil.getAllValuesFromHash( FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, "failed_datanodes" );
    Map<String, String> slowNodes = FrameworkRedisUtil.getAllValuesFromHash( FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, "slow_datanodes" );
    checkAndClearOpenNodes(failedNodes,slowNodes);
    sendCircuitBreakDataNodeMail(failedNodes,slowNodes);  
  }
  
  /**
   * Walks every node that has a counter. Nodes open in memory keep their count. Nodes open in
   * Redis but not in memory cause a refresh of the matching local set instead of a decay.
   */
  private static void clearNodeFailureCount ( ) throws Exception
  {
    Map<String, String> currentFailedDataNodesMap = FrameworkRedisUtil.getAllValuesFromHash( FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, "failed_datanodes" );
    Map<String, String> currentSlowDataNodesMap = FrameworkRedisUtil.getAllValuesFromHash( FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, "slow_datanodes" );
    
    JSONObject dataNodeCounts = RedisLock.getLockTableData("datanode_problematic_calls_count");
    Iterator iterator = dataNodeCounts.keys();
    while(iterator.hasNext())
    {
      String dataNode = (String)iterator.next();
      if( ! ( failedDataNodes.contains(dataNode) || slowDataNodes.contains(dataNode) ) )
      {
        if ( currentFailedDataNodesMap != null && currentFailedDataNodesMap.containsKey(dataNode) )
        {
          failedDataNodes = new HashSet<String>(currentFailedDataNodesMap.keySet());
        }
        else if ( currentSlowDataNodesMap != null && currentSlowDataNodesMap.containsKey(dataNode) )
        {
          slowDataNodes = new HashSet<String>(currentSlowDataNodesMap.keySet());
        }
        else
        {
          // Decay the problematic call count of nodes whose circuit is closed
          int failedCount = Integer.parseInt(""+dataNodeCounts.get(dataNode));

          // Each pass takes 5 off a closed node's count and drops the entry once it is below 5: 12
          // becomes 7, then 2, then the entry is removed.
          if(failedCount < 5)
          {
            RedisLock.removeLock("datanode_problematic_calls_count", dataNode);
          }
          else
          {
            RedisLock.updateCounterValue("datanode_problematic_calls_count", dataNode, -5);
          }
        }
      }
    }
  }
  
  private static void checkAndClearOpenNodes(Map<String, String> failedNodes, Map<String, String> slowNodes) throws Exception
  {
    boolean isChanged = false;
    
    // Failed and slow entries are merged for a single pass; a node in both hashes takes its slow
    // opening time, because putAll overwrites.
    Map<String, String> allValuesFromHash = new HashMap<>(failedNodes);
    allValuesFromHash.putAll(slowNodes);

    for ( Map.Entry<String, String> entry : allValuesFromHash.entrySet() )
    {
      String dataNode = entry.getKey();
      long timeOfLock = Long.parseLong(entry.getValue());
      // The retry period is set in minutes: the default 2 gives 120000 ms, so a node opened at T
      // is probed on the first run after T plus 120000.
      long allowedTimeForLockInMillis = 60 * 1000 * Long.parseLong (SearchGridUtil.getConfValue("circuit-open-datanodes-retry-period-in-min"  , "2" ));

      if (timeOfLock + allowedTimeForLockInMillis < System.currentTimeMillis())
      {
        try
        {
          DFSUtil.checkNodesConn(new String[] {dataNode});
        }
        catch(FSException ex)
        {
          // An FSException with code 97 keeps the node open. It is restamped with the current
          // time, moved into the failed hash and out of the slow hash, and its retry period starts
          // again. Any other FSException is rethrown, which ends the pass and skips the mail.
          if(ex.getErrorCode() == 97)
          {
            LOGGER.log(Level.WARNING, "Node still not reachable - {0}", dataNode);
            FrameworkRedisUtil.setValueInHash(FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, "failed_datanodes", dataNode, String.valueOf(System.currentTimeMillis()));
            FrameworkRedisUtil.delValueInHash(FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, "slow_datanodes", dataNode);
            continue;
          }
          throw ex;
        }
        
        // With the default limit of 20 the counter is set to 15 below, so six further problematic
        // calls, reaching 21, reopen the circuit.
        int noOfSlowDataNodeCallsLimit = Integer.parseInt(SearchGridUtil.getConfValue("circuit-break-slow-datanode-calls-limit", "20"));
        
        String tableName;
        
        // A node in the failed map closes as failed, otherwise as slow. It is dropped from the
        // local set by copy-and-assign, and from the passed map so the mail no longer lists it.
        if( failedNodes.containsKey(dataNode) )
        { 
          tableName = "failed_datanodes"; 
          HashSet<String> updatedFailed = new HashSet<>(failedDataNodes);
          updatedFailed.remove(dataNode);
          failedDataNodes = updatedFailed;
          failedNodes.remove(dataNode);
        }
        else
        {
          tableName = "slow_datanodes"; 
          HashSet<String> updatedSlow = new HashSet<>(slowDataNodes);
          updatedSlow.remove(dataNode);
          slowDataNodes = updatedSlow;
          slowNodes.remove(dataNode);
        }

        FrameworkRedisUtil.delValueInHash(FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, tableName, dataNode);
        
        // Leave the count just below the limit so that a few more problematic calls reopen the circuit.
        RedisLock.updateRedisLock("datanode_problematic_calls_count", dataNode, ""+(noOfSlowDataNodeCallsLimit-5));
        isChanged = true;
      }
    }
    // The mail flag is reset only when at least one node closed.
    if(isChanged)
    {
      FrameworkRedisUtil.setValue( FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, "slow-datanode-changed-mail-sent", "false");
      FrameworkRedisUtil.setValue( FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, "slow-datanode-last-updated-time", ""+System.currentTimeMillis());
    }
  }
  
  /**
   * Sends at most one mail per change. The flag is set to true before the mail is built, so a
   * failed send is not retried until the next change clears it. A missing flag parses as false and
   * counts as unsent.
   */
  private static void sendCircuitBreakDataNodeMail(Map<String, String> failedNodes, Map<String, String> slowNodes)
  {

    if( !Boolean.parseBoolean(FrameworkRedisUtil.getValue( FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, "slow-datanode-changed-mail-sent")) )
    {
      FrameworkRedisUtil.setValue( FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, "slow-datanode-changed-mail-sent", "true");

      try
      {
        String subject = "Circuit Open Datanodes Updated";
        StringBuilder content = new StringBuilder();
        
        String lastUpdatedTime = FrameworkRedisUtil.getValue( FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, "slow-datanode-last-updated-time" );
        
        // A missing or non-numeric last-updated time throws here and is caught below, so no mail
        // goes out. Times are formatted in the JVM's default time zone.
        long miliSec = Long.parseLong(lastUpdatedTime);
        DateFormat obj = new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS");  
        Date res = new Date(miliSec);  
        content.append("<br/><br/>Last updated time: ").append(obj.format(res)).append("<br/>");
        
        if(failedNodes.size() <= 0 && slowNodes.size() <= 0)
        {
          content.append("<br/><br/>No circuit open datanodes");
        }
        else
        {
          if(failedNodes.size() > 0)
          {
            content.append("<br/>Current failed datanodes:<br/>");
            content.append(getMailContentToAppend(failedNodes));
          }
          if(slowNodes.size() > 0)
          {
            content.append("<br/><br/>Current slow datanodes:<br/>");
            content.append(getMailContentToAppend(slowNodes));
          }
        }
        // The recipient comes from the ERROR_NOTIFY_EMAIL system property, and the body is HTML.
        MailUtil.sendEmail(SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), subject, content.toString(), "Datanode Failure");
      }
      catch(Exception ex)
      {
        LOGGER.log(Level.SEVERE, "Exception while sending mail.");
      }
    }
  }

  /**
   * Builds an HTML table with one row per node, showing its opening time parsed from milliseconds
   * in the same format as the mail header.
   */
  private static String getMailContentToAppend(Map<String, String> nodeVsTime)
  {
    StringBuilder content = new StringBuilder();
    content.append("<table style=\"border:1px solid;border-collapse:collapse\">").append("<tr>").append("<th style=\"border:1px solid\">").append("Datanode").append("</th>").append("<th style=\"border:1px solid\">").append("Circuit Open Time").append("</th>").append("</tr>");
    for(Map.Entry<String,String> entry : nodeVsTime.entrySet())
    {
      
      long miliSec = Long.parseLong(entry.getValue());
      DateFormat obj = new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS");  
      Date res = new Date(miliSec);
      content.append("<tr>").append("<td style=\"border:1px solid\">").append(entry.getKey()).append("</td>").append("<td style=\"border:1px solid\">").append(obj.format(res)).append("</td>").append("</tr>");
    }
    content.append("</table>");
    return content.toString();
  }

}
