/*
 * Reads and writes name/value settings in the SearchMigrationConf table through the cached
 * searchdb persistence bean, and offers small helpers for migration work. getConfValue inserts the
 * default when a name is missing, so later reads return the stored value. updateConfValue updates
 * an existing row or inserts a new one, using checkIsPropNameExists to choose. The remaining
 * methods count pending block transfers, read the DFS data node list, and pick main or DR table
 * names.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.DFSMgmtBean;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchMigrationUtil {

    private static final Logger LOGGER = Logger.getLogger(SearchMigrationUtil.class.getName());
    /**
     * Existence is checked before writing because an update on a missing name would change
     * nothing. The check and the write are separate calls.
     */
    public static void updateConfValue(String propName, String propVal) throws Exception{
        boolean isPropExist = checkIsPropNameExists(propName);
        if(isPropExist){
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("SearchMigrationConf");
            updateQuery.setUpdateColumn("PROP_VAL", propVal);
            Criteria criteria = new Criteria(new Column("SearchMigrationConf", "PROP_NAME"), propName, 0, false);//No I18N
            updateQuery.setCriteria(criteria);
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedSearchMigrationConfPersistence","searchdb");//No I18N
            persistence.update(updateQuery);
        } else{
            addToSearchMigrationConf(propName, propVal);
        }
    }
    
    /**
     * Returns PROP_VAL of the first matching row. When no row exists it stores defaultValue and
     * returns it, so the first read of a name persists its default.
     */
    public static String getConfValue(String propName, String defaultValue) throws Exception{
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedSearchMigrationConfPersistence","searchdb");//No I18N
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SearchMigrationConf"));
        selectQuery.addSelectColumn(new Column("SearchMigrationConf", "*"));
        Criteria criteria = new Criteria(new Column("SearchMigrationConf", "PROP_NAME"), propName, 0, false);//No I18N
        selectQuery.setCriteria(criteria);
        DataObject dataObject = persistence.get(selectQuery);
        if(dataObject != null && !dataObject.isEmpty()){
            Row row = dataObject.getRow("SearchMigrationConf");
            return (String) row.get("PROP_VAL");
        } else {
            LOGGER.log(Level.INFO, "configuration value  not available in table ========= {0}", propName);//No I18N
            addToSearchMigrationConf(propName, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Inserts one new row and does not check for an existing entry with the same name.
     * updateConfValue does that check before calling here.
     */
    public static void addToSearchMigrationConf(String propName, String propVal) throws Exception{
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedSearchMigrationConfPersistence","searchdb");//No I18N
        DataObject dataObject = persistence.constructDataObject();
        Row rw = new Row("SearchMigrationConf");
        rw.set("PROP_NAME", propName);
        rw.set("PROP_VAL", propVal);
        dataObject.addRow(rw);
        persistence.add(dataObject);
    }
    
    /**
     * True when at least one SearchMigrationConf row has this PROP_NAME.
     */
    public static boolean checkIsPropNameExists(String propName) throws Exception{
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedSearchMigrationConfPersistence","searchdb");//No I18N
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SearchMigrationConf"));
        selectQuery.addSelectColumn(new Column("SearchMigrationConf", "*"));
        Criteria criteria = new Criteria(new Column("SearchMigrationConf", "PROP_NAME"), propName, 0, false);//No I18N
        selectQuery.setCriteria(criteria);
        DataObject dataObject = persistence.get(selectQuery);
        if(dataObject != null && !dataObject.isEmpty()){
            return true;
        }
        return false;
    }
    
    public static ArrayList getDFSDataNodeIps() throws IOException {
        return SearchGridUtil.getZohoSearchPropertyAsList("DFS_IP_LIST");//No I18N
    }
    
    /**
     * Counts BlockTransferRecords rows whose STATUS is PENDING and whose IS_MAIN equals isMain.
     * Both conditions must hold.
     */
    public static int getPendingBalancingStatusCount( boolean isMain ) throws Exception{
        DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");//No I18N
        Criteria criteria = new Criteria( new Column("BlockTransferRecords", "STATUS"), "PENDING", 0, false);
        criteria = criteria.and(new Criteria( new Column("BlockTransferRecords", "IS_MAIN"), isMain, 0, false));
       return  beanForSearchDB.getNoOfRowsByCriteria("BlockTransferRecords", criteria);
    }
    
     /**
      * Main tables have no prefix; the DR side uses the same names prefixed with "DR". The two
      * helpers below follow the same rule.
      */
     public static String getMigrationTableName(boolean isMain) {
        return isMain ? "SearchMigrations" : "DRSearchMigrations";
    }
     public static String getMigrationPathTableName(boolean isMain) {
        return isMain ? "SearchMigrationPaths" : "DRSearchMigrationPaths";
    }
      public static String getMigrationBlockTableName(boolean isMain) {
        return isMain ? "SearchMigrationBlocks" : "DRSearchMigrationBlocks";
    }
}
