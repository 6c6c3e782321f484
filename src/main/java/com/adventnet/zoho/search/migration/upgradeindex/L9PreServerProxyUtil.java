/*
 * Tells whether this server is the pre server by a substring test on a system property.
 */
package com.adventnet.zoho.search.migration.upgradeindex;

import com.adventnet.zoho.search.util.SearchGridUtil;

/**
 * The Lucene 9 upgrade is driven from the pre server only.
 */
public class L9PreServerProxyUtil {

    /**
     * True when the INSTALLATION system property contains "pre", in any case, as the upgrade
     * controller checks.
     */
    public static boolean isPreServer() {
        // Example: a value of PreServer1 lowercases to preserver1, which contains pre, so the
        // result is true.
        return SearchGridUtil.getSearchSystemProperty("INSTALLATION").toLowerCase().contains("pre");
    }
}
