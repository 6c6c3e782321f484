/*
 * Contract for narrowing a change's criteria to its originating store.
 */
package com.adventnet.zoho.search.index;

import java.util.HashMap;

public interface CommonIndexInterface {

    void addStoreNameCriteria(String serviceName, int chunkOpTypeInt, HashMap singleChangeMap) throws Exception;
}
