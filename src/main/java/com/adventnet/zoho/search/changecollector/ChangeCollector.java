/*
 * Stores one change as a row in a service's change collector table. getChangeMap builds a
 * column-to-value map from request parameters, using the table's column names as the allowed set.
 * addToChangeCollector walks the same column list, converts each matching map entry, compresses
 * CHANGE_DATA, and adds the row through a Persistence bean chosen by the insert scope of the
 * change's store name. The base deleteDuplicates does nothing; a subclass can override it to
 * remove duplicate rows.
 */
package com.adventnet.zoho.search.changecollector;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.zoho.search.compressor.handler.CompressorClient;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.util.DBUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.sql.rowset.serial.SerialBlob;

import org.json.JSONObject;

/**
 * This is the core class used to update
 * data in the change collector table in
 * Persistence.
 */

public class ChangeCollector
{
	private static final Logger LOGGER = Logger.getLogger(ChangeCollector.class.getName());
	     
	    public static boolean deleteDuplicates = true;
	    
	    public void addOtherDynamicColumns(HashMap valueMap) {
	     // Reading the clock once makes CHANGE_TIME and RECEIVED_TIME always equal for the same
	     // change.
	     long time = System.currentTimeMillis();
	     valueMap.put("CHANGE_TIME", time);
	     valueMap.put("RECEIVED_TIME", time);
	    }
	     
	    public void addOtherDynamicColumns(JSONObject jsonObj) {
	     long time = System.currentTimeMillis();
	     jsonObj.put("CHANGE_TIME", time);
	     jsonObj.put("RECEIVED_TIME", time);
	    }
	    
	    /**
	     * Collects the request parameters whose names match the columns
	     * of the service's change collector table.
	     */
	    public HashMap getChangeMap(HttpServletRequest request, String serviceName) throws Exception{
	        String chgCollTblName = SearchGridUtil.getChgCollTblName(serviceName);
	        TableDefinition tabDef = DBUtil.getTableDefination(chgCollTblName, "zohosearch");
	        
	        // The table's column names act as a whitelist, so request parameters that are not
	        // columns never reach the map.
	        ArrayList <String> whiteListForParams = (ArrayList) tabDef.getColumnNames();
	        
	        Iterator <String> iter = whiteListForParams.iterator();
	        
	        HashMap changeValMap = new HashMap();
	        while (iter.hasNext()) {
	            String fieldName = iter.next();
	            String fieldValue = request.getParameter(fieldName);
	            // Absent parameters are left out instead of being stored as null; with columns A,
	            // B, C and a request sending A and X, the map holds only A.
	            if (fieldValue != null) {
	                changeValMap.put(fieldName, fieldValue);
	            } 
	        }
	        return changeValMap;
	        
	    }
	    
	    /**
		 * Removes duplicate changes from the change collector table.
		 * Does nothing by default; subclasses may override it.
		 * @param changeValMap
		 * @param serviceName
	     * @throws Exception 
		 */
	    public void deleteDuplicates(HashMap changeValMap, String serviceName) throws Exception {
	    }
	    
	    public void addToChangeCollector (String serviceName, HashMap valueMap) throws Exception {
	    	// The store-name key is configured per service, and its value in the map picks the
	    	// insert scope, so the store name decides which persistence target receives the row.
	    	String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
	    	String storeName = (String) valueMap.get(storeNameKey);
	    	Persistence persistence = (Persistence)BeanUtil.lookup("PersistenceLite",ServiceQueueUtil.getInsertScopeForStoreName(serviceName, storeName));
	    	DataObject dataObject = new WritableDataObject();
	        String ChgCollTblName = SearchGridUtil.getChgCollTblName(serviceName);
	        TableDefinition tabDef=DBUtil.getTableDefination(ChgCollTblName,"zohosearch");
	        ArrayList<String> columnNamesListObj = (ArrayList<String>) tabDef.getColumnNames();
	        Iterator iter = columnNamesListObj.iterator();
	        // The row is filled by walking table columns, not map keys, so extra map keys are
	        // ignored and columns absent from the map stay unset.
	        Row row = new Row(ChgCollTblName);
	        while(iter.hasNext()) {
	            String column = ""+iter.next();
	            if(valueMap.containsKey(column)) {
	            	// Only CHANGE_DATA is compressed; every other column goes straight through
	            	// getValueForColumn with the table definition.
	            	if(column.equals("CHANGE_DATA")){ 
	            		Object changeDataObj = valueMap.get("CHANGE_DATA"); 
	            		if(changeDataObj != null){
	            			CompressorClient compressorClient = ZSComponent.getCompressorClient();
	            			// Concatenating with an empty string turns any object, for example a
	            			// JSONObject, into its text form before compression.
	            			byte[] compressedIndexObj = compressorClient.compress(changeDataObj+"");
	            			// The config value defaults to "true", so a blob is used unless the
	            			// setting exists and parses as false; parseBoolean treats anything
	            			// other than case-insensitive "true" as false.
	            			boolean isBlob = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-serial-blob-for-change-data-in-db", "true"));//Default will be blob
	            			if(isBlob){
	            				SerialBlob blob = new SerialBlob(compressedIndexObj);
			            		row.set("CHANGE_DATA", IndexUtil.getValueForColumn(tabDef, "CHANGE_DATA", blob)); //Blob
	            			}else{
	            				ByteArrayInputStream inputStream = new ByteArrayInputStream(compressedIndexObj);
			            		row.set("CHANGE_DATA", IndexUtil.getValueForColumn(tabDef, "CHANGE_DATA", inputStream)); //Stream
	            			}
	            		}else{
	            			// A CHANGE_DATA key present with a null value is still set,
	            			// explicitly, as null.
	            			row.set("CHANGE_DATA", IndexUtil.getValueForColumn(tabDef, "CHANGE_DATA", null));
	            		}
	            	}else{
	            		row.set(column, IndexUtil.getValueForColumn(tabDef, column, valueMap.get(column)));
	            	}
	                
	            }
	            
	        }
	        // Each call adds exactly one row in a single persistence add.
	        dataObject.addRow(row);
	        persistence.add(dataObject);
	        return;
	    }
	    
	   
}
