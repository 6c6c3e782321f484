/*
 * Database-backed view of the node-to-rack layout, with separate lazily created singletons for the
 * main and DR setups. Both read methods select every row of the table chosen by isMain. If
 * anything fails, they log the error and fall back to the Redis-backed implementation in the
 * superclass. The private add and remove methods write to the database first and update Redis only
 * after the database call succeeds, so Redis never gets ahead of the table.
 */
package com.adventnet.zoho.search.reindex;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NodeInfoCacheInDB extends NodeInfoCacheInRedis {


    /**
     * Private, so instances come only from the two factory methods. isMain selects the table name
     * and the Redis key prefix.
     */
    private NodeInfoCacheInDB(boolean isMain) {
        super.setMain(isMain);
    }


    private enum DIFF_TYPE {

        ADD,
        DELETE

    }

    private static final Logger LOGGER = Logger.getLogger(NodeInfoCacheInDB.class.getName());
    /**
     * Each instance is created on its first request and reused for every later call.
     */
    private static NodeInfoCacheInDB mainNodeInfoObj = null;
    private static NodeInfoCacheInDB drNodeInfoObj = null;

    public static NodeInfoCacheInDB getInstance(boolean isMain) {
       return isMain ? getMainInstance() : getDRInstance();
    }

    public static NodeInfoCacheInDB getMainInstance() {

        if(mainNodeInfoObj == null) {
            mainNodeInfoObj = new NodeInfoCacheInDB(true);
        }
        return mainNodeInfoObj;
    }

    public static NodeInfoCacheInDB getDRInstance() {

        if(drNodeInfoObj == null) {
            drNodeInfoObj = new NodeInfoCacheInDB(false);
        }
        return drNodeInfoObj;
    }

    @Override
    protected Map<String, NodeDetailsInfo> getNodeDetailsMap() throws Exception {

        Map<String, NodeDetailsInfo> dnIPvsNodeInfoMap = new HashMap<>();

        try {
            String tableName = super.getTableName();

            Persistence persistence = (Persistence)BeanUtil.lookup("CachedDFSPathSuffixPersistence","searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));

            selectQuery.addSelectColumn(new Column(tableName,"*"));

            DataObject dataObject = persistence.get(selectQuery);
            if(!dataObject.isEmpty()) {
                Iterator rows = dataObject.getRows(tableName);
                while (rows.hasNext()) {

                    NodeDetailsInfo nodeInfo = new NodeDetailsInfo();
                    Row row = (Row)rows.next();
                    // String concatenation turns a null column value into the text "null", so null
                    // columns never produce null fields.
                    nodeInfo.setNodeIP(""+row.get(DATANODEIP));
                    nodeInfo.setRackID(""+row.get(RACKID));

                    dnIPvsNodeInfoMap.put(nodeInfo.getNodeIP(), nodeInfo);
                }
            }

            return dnIPvsNodeInfoMap;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while isShardEnabled", ex);

            return super.getNodeDetailsMap();
        }
    }

    @Override
    protected Map<String, RackDetailsInfo> getRackDetailsMap () throws Exception {

        Map<String, RackDetailsInfo> rackIDvsRackInfoMap = new HashMap<>();
        try {

            String tableName = super.getTableName();

            Persistence persistence = (Persistence) BeanUtil.lookup("CachedDFSPathSuffixPersistence", "searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));

            selectQuery.addSelectColumn(new Column(tableName, "*"));

            DataObject dataObject = persistence.get(selectQuery);
            if (!dataObject.isEmpty()) {
                Iterator rows = dataObject.getRows(tableName);
                while (rows.hasNext()) {

                    Row row = (Row) rows.next();

                    String nodeIP = "" + row.get(DATANODEIP);
                    String rackID = "" + row.get(RACKID);

                    RackDetailsInfo rackInfoObj = rackIDvsRackInfoMap.get(rackID);
                    if (rackInfoObj == null) {

                        // The first row seen for a rack creates its record with that node, and
                        // later rows for the same rack append to it.
                        rackInfoObj = new RackDetailsInfo(rackID, nodeIP);
                    } else {
                        rackInfoObj.setNodeInfo(new NodeDetailsInfo(nodeIP, rackID));
                    }

                    rackIDvsRackInfoMap.put(rackID, rackInfoObj);
                }
            }

            return rackIDvsRackInfoMap;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getRackeDetailsMap", ex);
            return super.getRackDetailsMap();
        }
    }

    /**
     * Inserts every node in one DataObject with a single add call, then mirrors the same list into
     * Redis. If the database add throws, Redis is not touched.
     */
    private void addNodeDetailsInfoInDB(List<NodeDetailsInfo> nodeInfoList) throws Exception {

        Persistence persistence = (Persistence)BeanUtil.lookup("CachedDFSPathSuffixPersistence","searchdb");
        DataObject dataObj = persistence.constructDataObject();
        for(int i=0;i<nodeInfoList.size();i++) {

            NodeDetailsInfo nodeInfo = nodeInfoList.get(i);

            Row row = new Row(getTableName());
            row.set(RACKID, nodeInfo.getRackID());
            row.set(DATANODEIP, nodeInfo.getNodeIP());

            dataObj.addRow(row);
        }

        persistence.add(dataObj);
        addNodeDetailsInfoInRedis(nodeInfoList);
    }

    private boolean removeNodeDetailsInfoInDB(List<NodeDetailsInfo> nodeInfoList) throws Exception {
        try{
           String tableName = getTableName();
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedDFSPathSuffixPersistence", "searchdb");
            DeleteQueryImpl deleteQuery = new DeleteQueryImpl(tableName);

            // Builds one criterion per node IP on the node column and joins them with or, so a
            // single delete removes all listed nodes.
            Criteria criteria = null;
            for(NodeDetailsInfo nodeInfo : nodeInfoList) {
                if(criteria == null) {
                    criteria = new Criteria(new Column(tableName,DATANODEIP),nodeInfo.getNodeIP(),0,false);
                } else {
                    criteria = criteria.or(new Criteria(new Column(tableName, DATANODEIP), nodeInfo.getNodeIP(), 0, false));
                }
            }
            deleteQuery.setCriteria(criteria);
            persistence.delete(deleteQuery);

            // Runs only after the database delete succeeds. Errors are logged and rethrown to the
            // caller.
            super.removeNodeDetailsInfoInRedis(nodeInfoList);

            return true;
        }catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while executeShardDeleteInDB", ex);
            throw ex;
        }
    }
}
