/*
 * Records and updates offline change stats in OfflineAuditTable, using a persistence bean looked
 * up again on every call. addToOfflineStatsTable inserts one row per change batch.
 * updateOfflineStatsTable and updateOfflineStatus later change columns of rows that already exist,
 * and getFilePathsToCleanUp reads FILE_PATH values back for one service. The insert logs its
 * failures and returns normally, while the other three methods pass exceptions to the caller.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OfflineStatsBeanImpl {

	private static final Logger LOGGER = Logger.getLogger(OfflineStatsBeanImpl.class.getName());
	
    /**
     * Builds a single OfflineAuditTable row from the arguments and adds it through a fresh
     * DataObject; STATE is stored as given, so the caller chooses the starting state.
     */
    public void addToOfflineStatsTable(String serviceName, String storeName, int chunkOpType, String offlineChangesPath, int state, long changeTime, int chunkCount, long indexedTime) {
        Persistence persistence=null;
        DataObject dataObject = null;
        try {
            // The bean is fetched on each call rather than cached in a field, so the class keeps
            // no state between calls.
            persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT","searchdb");
            dataObject = persistence.constructDataObject();
            Row row = new Row("OfflineAuditTable");
            row.set("SERVICE_NAME", serviceName);
            row.set("STORE_NAME", storeName);
            row.set("CHUNK_OP_TYPE",chunkOpType);
            row.set("FILE_PATH", offlineChangesPath);
            row.set("CHANGE_TIME",changeTime);
            row.set("CHANGES_COUNT", chunkCount);
            row.set("INDEX_TIME", (int) indexedTime);
            row.set("STATE", state);
            dataObject.addRow(row);
            persistence.add(dataObject);
            LOGGER.log(Level.INFO,"Offline changes stats added in Offline Audit Table for service {0} and storeName {1} ",new Object[]{serviceName, storeName});
        }
        catch(Exception ex)
        {
            // Any failure, including the lookup, is only logged, so the caller cannot tell whether
            // the row was stored.
            LOGGER.log(Level.SEVERE,"Exception while inserting into Audit table",ex);
        }        
    }
    
    /**
     * Sets one column, named by the caller, to colVal on every row matching condition, in a single
     * update query without reading the rows first.
     */
    public void updateOfflineStatsTable(String columnName,long colVal, Criteria condition) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT","searchdb");
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("OfflineAuditTable");
        updateQuery.setCriteria(condition);
        updateQuery.setUpdateColumn(columnName,colVal);
        persistence.update(updateQuery);            
        LOGGER.log(Level.INFO,"Rows updated in audit table ", columnName);
    }
    
    /**
     * Rewrites STATE and CHANGES_COUNT for the rows whose CHANGE_TIME values are the keys of the
     * map, using each key's mapped value as the new count.
     */
    public void updateOfflineStatus(HashMap<Long, Integer> changeTimeVsRecordCountMap) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT","searchdb");
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable( "OfflineAuditTable"));
        Set<Long> keySet = changeTimeVsRecordCountMap.keySet();
        Long[] ids = keySet.toArray(new Long[keySet.size()]);
        // The criteria is built from the map's keys with comparator 8, so a single query fetches
        // all the rows to change.
        Criteria criteria = new Criteria(Column.getColumn( "OfflineAuditTable", "CHANGE_TIME" ),ids ,8);
        selectQuery.addSelectColumn(Column.getColumn("OfflineAuditTable", "*"));
        selectQuery.setCriteria(criteria);
        DataObject dataObject = persistence.get(selectQuery);
        // When no row matches, no update is sent.
        if(!dataObject.isEmpty()) {
            Iterator rowsItr = dataObject.getRows("OfflineAuditTable");
            while(rowsItr.hasNext()) {
                Row row = (Row)rowsItr.next();
                long changeTime = (Long) row.get("CHANGE_TIME");
                row.set("STATE", SearchGridConstants.PARSING_STAGE_START);
                // The count is looked up with the row's own CHANGE_TIME; a time missing from the
                // map yields null for CHANGES_COUNT.
                row.set("CHANGES_COUNT", changeTimeVsRecordCountMap.get(changeTime));
                dataObject.updateRow(row);
            }
            // All modified rows are written back in one update of the DataObject.
            persistence.update(dataObject);
        }
        LOGGER.log(Level.FINE, "Offload :: Status and Changes count are updated in offline audit table for the following ChangeTimes ->", changeTimeVsRecordCountMap);
    }
    
    /**
     * Returns FILE_PATH for rows of this service whose STATE equals START_CHANGE_RECEIVED and
     * whose CHANGE_TIME compares against a cutoff 24 hours back; the list is empty when nothing
     * matches.
     */
    public ArrayList<String> getFilePathsToCleanUp(String serviceName) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        ArrayList<String> filePathList = new ArrayList<>();
                
        SelectQuery selectQuery = new SelectQueryImpl( Table.getTable( "OfflineAuditTable" ) );

        Criteria criteria = new Criteria( Column.getColumn( "OfflineAuditTable", "SERVICE_NAME" ),serviceName, 0 );
        criteria = criteria.and( new Criteria( Column.getColumn( "OfflineAuditTable", "STATE" ),Integer.valueOf(SearchGridConstants.START_CHANGE_RECEIVED), 0 ) );
        // The cutoff is now minus 86,400,000 ms; for example, with now at 100,000,000 the cutoff
        // is 13,600,000.
        long minus24Hours = System.currentTimeMillis() - 86400000L; // last 24 hours;
        // The three conditions are joined with and, so a row must satisfy all of them.
        criteria = criteria.and( new Criteria( Column.getColumn( "OfflineAuditTable", "CHANGE_TIME" ),Long.valueOf(minus24Hours), 6 ) );
        
        selectQuery.addSelectColumn( Column.getColumn( "OfflineAuditTable", "*" ) );
        selectQuery.setCriteria( criteria );

        DataObject dataObject = persistence.get( selectQuery );
        if (!dataObject.isEmpty()) {
            Iterator rowsItr = dataObject.getRows( "OfflineAuditTable" );
            while( rowsItr.hasNext() ) {
                Row row = ( Row ) rowsItr.next();
                filePathList.add((String)row.get( "FILE_PATH" ));
            }
        }
        return filePathList;
    }
}
