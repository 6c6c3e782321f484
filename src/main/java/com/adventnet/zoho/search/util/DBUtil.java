/*
 * Looks up persistence metadata: a module's DataDictionary through MetaDataUtil and a table
 * definition from it by name.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

public class DBUtil {

  /**
   * The catch rethrows the same exception unchanged, so callers see the lookup's own failure.
   */
  public static TableDefinition getTableDefination(String tableName, String moduleName) throws Exception {
    try {
      DataDictionary dataDict = getDataDictionary(moduleName);
      TableDefinition tabDef = dataDict.getTableDefinitionByName(tableName);
      return tabDef;
    } catch (Exception e) {
      throw e;
    }
  }

  public static DataDictionary getDataDictionary(String moduleName) throws Exception {
    DataDictionary dataDict = MetaDataUtil.getDataDictionary(moduleName);
    return dataDict;
  }
}
