/*
 * Supplies the "dr" grid settings to DFSIndexUtil: client id 3, a replication tolerance from
 * "replication-tolerance-dr" defaulting to 1, and a config switch for inconsistent block
 * collection defaulting to false.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

public class DRDFSIndexUtil extends DFSIndexUtil {

    @Override
    protected int getClientID() {
        return 3;
    }

    @Override
    protected String getGridName() {
        return "dr";
    }

    @Override
    public int getReplicationTolerance() {
        String tol = SearchGridUtil.getConfValue("replication-tolerance-dr", "1");
        // Integer.parseInt throws NumberFormatException if the configured value is not a whole
        // number.
        return Integer.parseInt(tol);
    }

    @Override
    protected boolean isInconsistentBlockCollectionEnabled() {
        return Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.enableDrInconsistentBlockCollection, "false"));
    }
}
