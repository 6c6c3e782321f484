/*
 * Builds the string paths used for search data in the distributed file system, and cuts directory
 * and block names back out of absolute block paths. It covers chunk logical names of the form
 * /store/dir[/suffix], module directories, and operation, backup and offline-change paths.
 * Directory roots come from IndexConfigManager. When sharding is enabled for the store, service
 * and client type, a per-module shard suffix from IndexShardUtil is added. All methods are static
 * and keep no state; results are joined with '/' separators.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.shard.ShardModulesInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

public class DFSPathUtil {

  private static final Logger LOGGER = Logger.getLogger(DFSPathUtil.class.getName()); 

  /**
   * Result is '/' + store + '/' + the operation directory for the service, store and client type,
   * so store "s1" with directory "d" gives "/s1/d".
   */
  public static String getChunkLogicalName( String storeName , String serviceName , int clientType ) throws Exception
  {
    return ( "/"+storeName+"/"+ IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName,storeName, clientType) );
  }

  /**
   * A sharded module gets its live shard suffix appended, e.g. "/s1/d/index/<shardPath>". When
   * sharding is off the suffix is null and the plain name is returned.
   */
  public static String getChunkLogicalName( String storeName , String serviceName , String moduleId, int clientType ) throws Exception
  {
    String dfsPathSuffix = getLiveDFSPathSuffixForModule( storeName , serviceName, moduleId, clientType );
    if( dfsPathSuffix != null )
    {
      return (   getChunkLogicalName( storeName , serviceName, clientType )+ "/"+dfsPathSuffix );
    }
    return getChunkLogicalName( storeName , serviceName , clientType );
  }

  public static String getDFSDirectorySuffix( String serviceName)  throws Exception
  {
    return IndexConfigManager.getIndexHelperConfig( serviceName,SearchGridUtil.dfsServiceName);
  }

  /**
   * A null, empty or whitespace-only subDirectory leaves the service suffix unchanged; otherwise
   * subDirectory is appended, untrimmed, after a '/'.
   */
  public static String getDFSDirectorySuffix( String serviceName , String subDirectory)  throws Exception
  {
    String dfsDirectorySuffix = getDFSDirectorySuffix( serviceName );
    if(subDirectory != null && !subDirectory.trim().equals("")){
      dfsDirectorySuffix = dfsDirectorySuffix+"/"+subDirectory;
    }
    return dfsDirectorySuffix;
  }
  /**
   * Expects an absolute path starting with '/'. For "/s1/a/b/blk_1", the search for '/' from index
   * 1 finds 3, giving "a/b/blk_1", and cutting at the last '/' leaves "a/b".
   */
  public static String getSearchDfsPathFromBlockPath ( String path )
  {
    // Drops the leading store segment and the trailing block name
    String replacedPath =  path.substring( path.indexOf('/', 1)+1 );
    return replacedPath.substring( 0, replacedPath.lastIndexOf('/') );
  }

  /**
   * Drops only the leading store segment: "/s1/d/index" becomes "d/index".
   */
  public static String getSearchDfsPathFromChunkLogicalName ( String path ) throws Exception
  {
    return path.substring( path.indexOf('/', 1)+1 );
  }

  /**
   * Returns what follows the first occurrence of dfsPath and its trailing '/', so
   * "/s1/dir/x/blk_1" with dfsPath "dir" gives "x/blk_1".
   */
  public static String getBlockPathInclusiveId ( BlockInfo fileInfo , String dfsPath )
  {
    String blockPath = fileInfo.getAbsolutePath();
    return blockPath.substring( blockPath.indexOf(dfsPath)+dfsPath.length()+1 );
  }

  /**
   * Same cut as getBlockPathInclusiveId, then dfsPath is put back in front and the last segment
   * dropped: "/s1/dir/x/blk_1" with "dir" gives "dir/x".
   */
  public static String getBlockPathExclusiveId ( BlockInfo fileInfo , String dfsPath ) {
    String blockPath = fileInfo.getAbsolutePath();
    String targetPath  = dfsPath+"/"+blockPath.substring( blockPath.indexOf(dfsPath)+dfsPath.length()+1 );
    return targetPath.substring(0,targetPath.lastIndexOf("/"));	
  }
  /**
   * Null when sharding is off. With sharding on, clientType 2 consults isMainSharded and any other
   * value consults isDRSharded. A sharded module yields "index/" plus its shard path, while a
   * missing shard record or an unsharded module yields just "index".
   */
  public static String getLiveDFSPathSuffixForModule( String storeName , String serviceName, String moduleId, int clientType ) throws Exception
  {	
    if ( IndexShardUtil.isShardEnabled( storeName , serviceName , clientType ) )
    {
      ShardModulesInfo modulesInfo = IndexShardUtil.getSearchShardInfo(storeName , serviceName, moduleId);
      
      if(modulesInfo != null && (clientType == 2 ? modulesInfo.isMainSharded() : modulesInfo.isDRSharded()))
      {
        return "index"+"/"+modulesInfo.getShardPath();
      }
      else
      {
        return "index";
      }
    }
    return null;
  }

  public static String getModulePath(String storeName, String serviceName, String moduleId, int clientType) throws Exception
  {
    return getModulePath (storeName , serviceName, moduleId, clientType, null);
  }

  /**
   * The root is the actual search directory name, not the operation directory the other builders
   * use. The four-argument overload passes a null isEnabled and so gets the bare shard path as
   * suffix.
   */
  public static String getModulePath(String storeName, String serviceName, String moduleId, int clientType, Boolean isEnabled) throws Exception
  {
    String path =  IndexConfigManager.getActualSearchDFSDirectoryName( serviceName, storeName, clientType );
    String moduleSuffix = getDFSPathSuffixForModule( storeName, serviceName, moduleId ,clientType, isEnabled );
    if( moduleSuffix != null ){
      return (path + "/" + moduleSuffix);
    }
    return path;

  }

  /**
   * Null when sharding is off or the module has no shard record. A null isEnabled returns the
   * shard path itself; any non-null value, true or false alike, returns the record's search
   * directory path for the client type.
   */
  public static String getDFSPathSuffixForModule( String storeName , String serviceName, String moduleId, int clientType, Boolean isEnabled) throws Exception
  {
    if ( IndexShardUtil.isShardEnabled( storeName , serviceName , clientType ) )
    {
      ShardModulesInfo shardModulesInfo = IndexShardUtil.getSearchShardInfo(storeName , serviceName, moduleId);
      if ( shardModulesInfo == null )
      {
        return null;
      }
      
      if ( isEnabled == null)
      {
        return shardModulesInfo.getShardPath();
      }
      
      return shardModulesInfo.getSearchDirectoryPath( clientType );
    }
    return null;
  }

  /**
   * Keys are the directory part from getSearchDfsPathFromBlockPath, and list order is kept inside
   * each group: "/s1/a/blk_1" and "/s1/a/blk_2" both land under "a".
   */
  public static HashMap<String,ArrayList<BlockInfo>> getPathVsFileInfoMap( List<BlockInfo> fileInfoList ){
    HashMap<String,ArrayList<BlockInfo>> pathVsFInfoList = new HashMap<String,ArrayList<BlockInfo>>();
    for( BlockInfo fileInfo : fileInfoList )
    {
      String dfsPath = DFSPathUtil.getSearchDfsPathFromBlockPath(fileInfo.getAbsolutePath());
      pathVsFInfoList.computeIfAbsent(dfsPath, k -> new ArrayList<>()).add(fileInfo);
    }
    return pathVsFInfoList;
  }

  public static HashMap<String,String> getModuleVsPathSuffix( String storeName , String serviceName , int clientType ) throws Exception
  {
    if ( IndexShardUtil.isShardEnabled(storeName , serviceName , clientType ) ){
      return IndexShardUtil.getModuleVsPathSuffix( storeName , serviceName , clientType );
    }
    return new HashMap<>();
  }

  /**
   * Only the first block is read, so the list is taken to share one shard directory; an empty list
   * throws IndexOutOfBoundsException.
   */
  public static String getTempPathShardName( ArrayList<BlockInfo> fileInfoList )
  {
    return getTempPathShardName(fileInfoList.get(0));
  }

  /**
   * The first segment of the relative path names the shard unless it starts with "blk":
   * "sh1/blk_7" gives "sh1", while "blk_7" gives "".
   */
  public static String getTempPathShardName( BlockInfo blockInfo )
  {
    String shardNameSuffix = blockInfo.getPath().split("/")[0];
    return shardNameSuffix.startsWith("blk") ? "" : shardNameSuffix;
  }

  public static String getOperationsBackUpPathName(String serviceName)
  {
    return "search" + "/" + serviceName + "/" + "backup";
  }

  public static String getOperationsBackUpPathName(String serviceName , String suffixPath)
  {
    return getOperationsBackUpPathName(serviceName)+"/"+suffixPath;
  }

  /**
   * A null or empty shardName falls back to the unsharded layout: shard "sh1" with suffix "x"
   * gives "search/svc/sh1/backup/x", and no shard gives "search/svc/backup/x".
   */
  public static String getOperationsBackUpPathName(String serviceName ,String shardName, String suffixPath)
  {
    if( shardName != null && (!shardName.equalsIgnoreCase("")) ){
      return "search" + "/" + serviceName + "/" +shardName+"/" + "backup"+"/"+suffixPath;
    }
    return getOperationsBackUpPathName(serviceName, suffixPath);
  }

  public static String getOperationsPathName(String serviceName , String operationName) 
  {
    return "search" + "/" + serviceName + "/" + operationName;
  }

  public static String getOperationsPathName(String serviceName , String operationName , String suffixPath) 
  {
    return getOperationsPathName(serviceName,operationName)+"/"+suffixPath;
  }

  /**
   * Same fallback as the backup path, with the shard segment placed between the service and the
   * operation name.
   */
  public static String getOperationsPathName(String serviceName ,String shardName, String operationName , String suffixPath)
  {
    if( shardName != null && (!shardName.equalsIgnoreCase("")) ){
      return "search" + "/" + serviceName + "/" +shardName+ "/" + operationName+"/"+suffixPath;
    }
    return getOperationsPathName(serviceName,operationName, suffixPath);
  }

  public static String getFullReindexInitialChangesPath( String serviceName ) {
    return "search"+ "/"+ serviceName + "/" + "offlinechanges";  
  }
  public static String getFullReindexProcessedChanges (String serviceName , String storeName,int clientType) throws Exception
  {
    return ( IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName , storeName,clientType) + "/" + "offlineindexchanges" );
  }

  public static String getFullReindexTempOfflineIndexPath(String serviceName, String storeName,int clientType) throws Exception
  {
    return ( IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName , storeName,clientType) + "/" + "offlineindex");
  }

  /**
   * changeID is appended as decimal text, so each bulk change gets its own directory, e.g. 42 ends
   * in "offline_bulk_index_changes_42".
   */
  public static String getProcessedChangesPath(String serviceName, String storeName,int clientType, long changeID) throws Exception
  {
    return ( IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName , storeName,clientType) + "/" + "offline_bulk_index_changes_"+changeID);
  }

  public static String getModuleReindexInitialChangesPath( String serviceName, String moduleID){
    return "search" + "/" + serviceName + "/"+moduleID+"/" + "offlinechanges";

  }

  public static String getAppendIndexInitialChangesPath( String serviceName,String reIndexToken )
  {

    return ( "search" + "/" + serviceName + "/"+"offlineappendchanges"+"/"+reIndexToken);
  }

  public static String getAppendIndexTempOfflineIndexPath(String serviceName ,String storeName,int clientType) throws Exception
  {
    return ( IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName , storeName,clientType) + "/" + "offlineappendindex");
  }

  public static String getInitialSyncTempOfflineIndexPath(String serviceName ,String storeName,int clientType) throws Exception
  {
    return ( IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName , storeName,clientType) + "/" + "initialsync");
  }

  public static String getCriteriaReindexInitialChangesPath (String serviceName,String moduleID,String reIndexToken) {
    return "search" + "/" + serviceName + "/" + moduleID + "/" + "offlinecriteriaReindexchanges"+"/"+reIndexToken;
  }	

  /**
   * A random UUID, so names built from it differ between calls without a shared counter.
   */
  public static String getUniqueID() throws Exception
  {
    return UUID.randomUUID().toString();
  }	

  public static String getOfflineIndexChangeFileName(String serviceName) throws Exception{
    return ("search"+"_"+serviceName+"_"+getUniqueID());
  }	

  public static String getOffloadInitialChangePath(String serviceName) throws Exception{
    return "overloadChangesPath"+"/"+"search"+"/"+serviceName+"/"+getUniqueID();
  }	

  public static String getTemporaryPath(String currPath,String moduleId) {
    String path="search"+"/"+moduleId+"/"+currPath;
    return path;
  }	

  /**
   * Without isBackDrop, moduleID is not used and the operation directory itself is returned.
   */
  public static String getSeparateBlockPath(String serviceName , String storeName , String moduleID , boolean isBackDrop,int clientType) throws Exception
  {
    if(isBackDrop){
      return ( IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName , storeName,clientType) + "/" +moduleID+"/"+ "backdrop");
    }
    return ( IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName , storeName,clientType));
  }

}
