/*
 * Declares a contract that hands back helper objects for failed rows, offline change loading,
 * offline parsing and index refresh. It also declares boolean checks on reindexing and on the
 * store, a status update for a ChangeNotifyMessage, and an argument-less lock clean-up step.
 */
package com.adventnet.zoho.search.plugin;

import com.adventnet.zoho.search.analytics.messages.ChangeNotify;
import com.adventnet.zoho.search.bean.FailedRowsMgmtBean;
import com.adventnet.zoho.search.bean.ParserBean;
import com.adventnet.zoho.search.index.OfflineChangesLoader;
import com.adventnet.zoho.search.migration.NewRefreshIndex;

import org.json.JSONObject;

public interface IndexHelperPlugin {
    
     public FailedRowsMgmtBean getFailedRowsMgmtBean(String name, String header) throws Exception;
     OfflineChangesLoader getOfflineChangesLoader()  throws Exception ;
     ParserBean getOfflineParser(String name,String header) throws Exception;
     boolean isEmptyReindex(String name, String header,String index, int type, String mode) throws Exception;
     public void updateChangeNotificationStatus(ChangeNotify.ChangeNotifyMessage msg) throws Exception ;
     void cleanUpLock() throws Exception ;
     /**
      * Unlike its neighbours, this method declares no checked exception; it takes an int mode and
      * a JSONObject condition besides three strings.
      */
     NewRefreshIndex getRefresherInstance(String username, String module, String zsql, int mode, JSONObject cond);
     boolean isCommonIndexStore(String name, String module) throws Exception ;
}
