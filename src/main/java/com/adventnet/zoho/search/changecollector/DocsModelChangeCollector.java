/*
 * Replaces the base collector's row building and duplicate handling for docs-model services.
 * addToChangeCollector builds the row in one call to IndexUtil.addValuestoTable instead of copying
 * columns one by one with CHANGE_DATA compression. deleteDuplicates passes only DOCS_CHANGE_TYPE
 * values 9, 1 and 10 to the shared table cleanup.
 */
package com.adventnet.zoho.search.changecollector;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.zoho.search.util.ChangeCollectorUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.HashMap;

public class DocsModelChangeCollector extends ChangeCollector
{	
    
    @Override
    public void addToChangeCollector (String serviceName, HashMap valueMap) throws Exception {
    	String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
    	String storeName = (String) valueMap.get(storeNameKey);
    	Persistence persistence = (Persistence)BeanUtil.lookup("PersistenceLite",ServiceQueueUtil.getInsertScopeForStoreName(serviceName, storeName));
    	DataObject dataObject = new WritableDataObject();
    	String ChgCollTblName = SearchGridUtil.getChgCollTblName(serviceName);
	// The whole map is handed to IndexUtil to fill the row.
	Row chgCollTblRow = IndexUtil.addValuestoTable(ChgCollTblName,valueMap);
        dataObject.addRow(chgCollTblRow);
        persistence.add(dataObject);
    }
    
    @Override
    public void deleteDuplicates(HashMap changeValMap, String serviceName) throws Exception {
    	// Concatenation turns a missing key into "null", and parseInt then throws
    	// NumberFormatException.
    	int changeType = Integer.parseInt(""+changeValMap.get("DOCS_CHANGE_TYPE"));
    	switch(changeType){
    	// No break is needed because each listed case runs the same single call; any other change
    	// type is left alone.
    	case 9 : case 1 : case 10 : ChangeCollectorUtil.deleteDuplicatesInTable(changeValMap, serviceName);
    	}
    }
}
