/*
 * Serves diagnostic data about offline index changes, keyed by service, store, module, change type
 * and, for change types 41 and 45, a file id or reindex token. init parses an XML file into a
 * static map that says, for each processing stage id, which tables to read from which source
 * ("mysql", "redis" or "dfs") and which columns to read. getOfflineAccountDetails reads the
 * current PROCESSING_STATE from OfflineProcessingState and uses it as the key into that map. It
 * then collects table rows, Redis lock values and a distributed-file count for that stage; when
 * there is no state row, it reports whether the change collector holds a matching change. Static
 * helpers insert, update and purge OfflineStatsInfo progress rows, and the show* methods list
 * distinct services, change types, modules and file ids for drilling down. init must run before
 * any stage-driven lookup, because every such path reads the static map.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.OfflineDebugBean;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.fs.object.BlockInfo;

import java.io.File;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OfflineDebugUtil implements OfflineDebugBean {

	/**
	 * Stage configuration keyed by the Stage element's id attribute. Each value is a map with
	 * "id", "name", "description" and "dataSources", where dataSources maps a source type to a
	 * list of table maps. The field is static, so every instance, including beans looked up
	 * through BeanUtil, reads the same map.
	 */
	private static Map<String, Object> offlineDebugViewParamsMap = new LinkedHashMap<String, Object>();
	private static final Logger LOGGER = Logger.getLogger(OfflineDebugUtil.class.getName());

	/**
	 * Must be called before getOfflineAccountDetails, getOfflineDebugHistory or
	 * getParamAndValuesFromParserCollector, all of which cast and dereference entries from the
	 * stage map.
	 */
	public static void init() {
		loadOfflineDebugViewParamsConfig();
	}

	private static void loadOfflineDebugViewParamsConfig() {
		try {
			// A new map is assigned before parsing, so a reload drops stages that are no longer in
			// the file. Being a HashMap, it does not keep file order. If parsing throws, the map
			// keeps only the stages added before the failure, and the error is logged rather than
			// rethrown.
			offlineDebugViewParamsMap = new HashMap<String, Object>();
			loadOfflineDebugViewParamsMap();
			LOGGER.log(Level.INFO, " In DefaultFieldConfigPlugin, offlineDebugViewParamsMap >>>>>{0}",offlineDebugViewParamsMap);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, " Exception in loading offline debug view params ", e);
		}
	}
	
	/**
	 * Returns {"FILES_COUNT": n}, the total number of files across all blocks under the change
	 * type's offline directory, read through a type-2 FS client.
	 */
	public static JSONObject getFilesCount(String serviceName, String storeName, String moduleId, String changeType, String uuid) {
		JSONObject jsonObject = new JSONObject();
		try {
			String dfsPath = getOfflineChangeDir(serviceName, moduleId, Integer.parseInt(changeType), uuid);
			FSClient dfsClient = DFSUtil.getFSClient(2, serviceName, storeName, dfsPath);
			List<BlockInfo> fileInfoList = dfsClient.getBlockList(false);
			int count = 0;
			// Each block's file listing is summed; for example, blocks holding 2, 0 and 5 files
			// give FILES_COUNT 7. An empty block list gives 0.
			for (BlockInfo fileInfo : fileInfoList) {
				String[] fileNameArr = dfsClient.listFilesOfBlock("", fileInfo.getBlockId(), "");
				count += fileNameArr.length;
			}
			jsonObject.put("FILES_COUNT", count);
			return jsonObject;
		} catch (Exception e) {
			// A non-numeric changeType, an unknown change type from getOfflineChangeDir or any FS
			// failure reaches the caller wrapped in a RuntimeException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the DFS directory for a change type. For service "svc" and module "12": 7 gives
	 * "search/svc/offlinechanges", 16 gives "search/svc/12/offlinechanges", 41 appends the token
	 * after "offlineappendchanges/", and 45 nests the token under the module's
	 * "offlinecriteriaReindexchanges/". Only types 7 and 16 ignore reIndexToken, and only 16 and
	 * 45 use moduleId.
	 */
	public static String getOfflineChangeDir(String serviceName, String moduleId, int changeType, String reIndexToken) throws Exception {
		if (changeType == 7) {
			return "search/" + serviceName + "/offlinechanges";
		} else if (changeType == 16) {
			return "search/" + serviceName + "/" + moduleId + "/offlinechanges";
		} else if (changeType == 41) {
			return "search/" + serviceName + "/offlineappendchanges/" + reIndexToken;
		} else if (changeType == 45) {
			return "search/" + serviceName + "/" + moduleId + "/offlinecriteriaReindexchanges/" + reIndexToken;
		}
		// Any other change type fails here, which also makes getFilesCount fail for it.
		throw new Exception("Unknown offline change type");
	}

	/**
	 * Deletes OfflineStatsInfo rows whose TIME falls outside a retention window of at least 30
	 * days. Unlike the other writers here, it logs and rethrows on failure.
	 */
	public static void cleanUpStaleOfflineStats() throws Exception {
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			// The configured value is in days and is converted to milliseconds; for example, "45"
			// gives 45 × 86,400,000 = 3,888,000,000 ms.
			long cleanUpValidityTime = Long.parseLong(SearchGridUtil.getConfValue("validity-for-cleanup-stale-offline-stats-table", "30")) * 24 * 60 * 60 * 1000L;
			long thresholdTime = 30 * 24 * 60 * 60 * 1000L;
			// The window never drops below 30 days: a setting of "10" still uses 2,592,000,000 ms,
			// and "45" uses 45 days. The variable is then reused to hold the absolute cutoff
			// timestamp, which is now minus the window.
			cleanUpValidityTime = System.currentTimeMillis() - Math.max(cleanUpValidityTime, thresholdTime);
			DeleteQueryImpl deleteQuery = new DeleteQueryImpl(new Table("OfflineStatsInfo"));
			// The TIME column is compared with the cutoff epoch-millisecond value using the
			// persistence layer's comparator 7. No other column restricts the delete, so it spans
			// every service and store.
			Criteria criteria = new Criteria(Column.getColumn("OfflineStatsInfo", "TIME"), cleanUpValidityTime, 7);
			deleteQuery.setCriteria(criteria);
			int noOfRows = persistence.delete(deleteQuery);
			LOGGER.log(Level.INFO, "Cleaned up old residue data from OfflineStatsInfo table older than {0} ms. Records Deleted: {1}",
					new Object[] { cleanUpValidityTime, noOfRows });
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while cleaning up old residue data from OfflineStatsInfo table", e);
			throw e;
		}
	}

	/**
	 * Looks up a stage configuration by stage id in the shared map. It returns null for an unknown
	 * id, and callers cast the result to Map without checking it.
	 */
	public Object getStageInfo(String stageName) {
		return offlineDebugViewParamsMap.get(stageName);
	}
	
	
	/**
	 * Parses conf/zohosearch/offline-debug-view-params-config.xml under the server home into
	 * offlineDebugViewParamsMap. Expected shape: OfflineProcessConfig > Stage(id, name) >
	 * Description and DataSource(type) > Table(name) > Column text, with optional
	 * GroupBy/GroupColumn, OrderBy/OrderColumn and Limits/Limit. Entries are added to the existing
	 * map, so callers other than init add to whatever it already holds.
	 */
	public static void loadOfflineDebugViewParamsMap() throws Exception {
		DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
		String serverHome = ServerUtil.getServerHomeURL();
		File dir = new File(serverHome, "conf/zohosearch/");
		File xmlfile = new File(dir, "offline-debug-view-params-config.xml");
		Document doc = docBuilder.parse(xmlfile);
		Element root = doc.getDocumentElement();

		// A document whose root is not OfflineProcessConfig loads nothing and raises no error.
		if (root != null && root.getTagName().equals("OfflineProcessConfig")) {
			// getElementsByTagName searches all descendants, not just direct children, so each
			// nested lookup below collects every matching element under that node.
			NodeList stages = root.getElementsByTagName("Stage");
			for (int stageIndex = 0; stageIndex < stages.getLength(); stageIndex++) {
				Element stage = (Element) stages.item(stageIndex);
				String id = stage.getAttribute("id");
				String name = stage.getAttribute("name");
				// The first Description descendant's trimmed text, or "" when the stage has none.
				String description = getTextContent(stage, "Description");
				Map<String, Object> stageDetails = new LinkedHashMap<>();
				stageDetails.put("id", id);
				stageDetails.put("name", name);
				stageDetails.put("description", description);
				Map<String, List<Map<String, Object>>> dataSources = new LinkedHashMap<>();
				NodeList dsList = stage.getElementsByTagName("DataSource");
				for (int dsIndex = 0; dsIndex < dsList.getLength(); dsIndex++) {
					Element ds = (Element) dsList.item(dsIndex);
					String type = ds.getAttribute("type");
					List<Map<String, Object>> tables = new ArrayList<>();
					NodeList tableNodes = ds.getElementsByTagName("Table");
					for (int tableIndex = 0; tableIndex < tableNodes.getLength(); tableIndex++) {
						Element table = (Element) tableNodes.item(tableIndex);
						String tableName = table.getAttribute("name");
						List<Map<String, Object>> columns = new ArrayList<>();
						NodeList columnNodes = table.getElementsByTagName("Column");
						for (int colIndex = 0; colIndex < columnNodes.getLength(); colIndex++) {
							Element col = (Element) columnNodes.item(colIndex);
							// The column name comes from the element's trimmed text, not from an
							// attribute.
							String columnName = col.getTextContent().trim();
							Map<String, Object> columnData = new LinkedHashMap<>();
							columnData.put("name", columnName);
							NamedNodeMap attributes = col.getAttributes();
							// Every attribute is copied into the column map, including
							// "aggregation", which the query builders read. A "name" attribute
							// overwrites the text-derived name because it is put afterwards.
							if (attributes != null && attributes.getLength() > 0) {
								for (int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++) {
									Node attr = attributes.item(attrIndex);
									columnData.put(attr.getNodeName(), attr.getNodeValue());
								}
							}
							// Columns become maps, not strings, although consumers declare them as
							// List<String>. Those consumers handle both forms with instanceof
							// checks.
							columns.add(columnData);
						}
						Map<String, Object> tableData = new LinkedHashMap<>();
						tableData.put("name", tableName);
						tableData.put("columns", columns);
						// Only the first GroupBy element of a table is read; any later ones are
						// ignored.
						NodeList groupByNodes = table.getElementsByTagName("GroupBy");
						if (groupByNodes.getLength() > 0) {
							Element groupBy = (Element) groupByNodes.item(0);
							NodeList groupColumns = groupBy.getElementsByTagName("GroupColumn");
							List<Map<String, String>> groupByList = new ArrayList<>();
							for (int groupIndex = 0; groupIndex < groupColumns.getLength(); groupIndex++) {
								Element gCol = (Element) groupColumns.item(groupIndex);
								Map<String, String> gMap = new LinkedHashMap<>();
								gMap.put("column", gCol.getAttribute("column"));
								groupByList.add(gMap);
							}
							tableData.put("groupBy", groupByList);
						}
						// Like GroupBy, only the first OrderBy is read. Each entry keeps both its
						// column and direction attributes as strings.
						NodeList orderByNodes = table.getElementsByTagName("OrderBy");
						if (orderByNodes.getLength() > 0) {
							Element orderBy = (Element) orderByNodes.item(0);
							NodeList orderColumns = orderBy.getElementsByTagName("OrderColumn");
							List<Map<String, String>> orderByList = new ArrayList<>();
							for (int orderIndex = 0; orderIndex < orderColumns.getLength(); orderIndex++) {
								Element oCol = (Element) orderColumns.item(orderIndex);
								Map<String, String> oMap = new LinkedHashMap<>();
								oMap.put("column", oCol.getAttribute("column"));
								oMap.put("direction", oCol.getAttribute("direction"));
								orderByList.add(oMap);
							}
							tableData.put("orderBy", orderByList);
						}
						// Limit values are stored as trimmed strings.
						// getParamAndValuesFromParserCollector only checks that a "limits" key is
						// present and does not read these values.
						NodeList limitNodes = table.getElementsByTagName("Limits");
						if (limitNodes.getLength() > 0) {
							Element limits = (Element) limitNodes.item(0);
							NodeList limitList = limits.getElementsByTagName("Limit");
							List<String> limitValues = new ArrayList<>();
							for (int limitIndex = 0; limitIndex < limitList.getLength(); limitIndex++) {
								Element limit = (Element) limitList.item(limitIndex);
								limitValues.add(limit.getTextContent().trim());
							}
							tableData.put("limits", limitValues);
						}
						tables.add(tableData);
					}
					
					// A second DataSource with the same type in one stage replaces the first one's
					// table list.
					dataSources.put(type, tables);
				}
				stageDetails.put("dataSources", dataSources);
				// Stages are keyed by id, so a repeated id replaces the earlier stage definition.
				offlineDebugViewParamsMap.put(id, stageDetails);
			}
		}
	}

	/**
	 * Returns the trimmed text of the first descendant with the given tag, or "" when there is
	 * none.
	 */
	private static String getTextContent(Element parent, String tagName) {
		NodeList list = parent.getElementsByTagName(tagName);
		if (list.getLength() > 0) {
			return list.item(0).getTextContent().trim();
		}
		return "";
	}

	/**
	 * Records a stage with no PROP_VAL. The null literal resolves to the JSONObject overload,
	 * because the key/value overload takes nine parameters.
	 */
	public static void addToOfflineStatsTable(String serviceName, String storeName, String moduleID, int changeType, int state, int clientType, String uuid) {
		addToOfflineStatsTable(serviceName, storeName, moduleID, changeType, state, clientType, uuid,null);
	}
	
	/**
	 * Wraps a single key/value pair into the PROP_VAL JSON before delegating.
	 */
	public static void addToOfflineStatsTable(String serviceName, String storeName, String moduleID, int changeType, int state, int clientType, String uuid,
			String key, String value) {
		JSONObject statsJson = new JSONObject();
        statsJson.put(key, value); 
		addToOfflineStatsTable(serviceName, storeName, moduleID, changeType, state, clientType, uuid,statsJson);
	}

	/**
	 * Inserts one OfflineStatsInfo row stamped with the current time. Calling it twice with the
	 * same arguments produces two rows; updateParsingCompletedCount is the path that checks for an
	 * existing row first.
	 */
	public static void addToOfflineStatsTable(String serviceName, String storeName, String moduleID, int changeType, int state, int clientType, String uuid, JSONObject statsJson) {
		// Change type 31 is never recorded, and the call returns before touching persistence.
		if (changeType == 31) {
			return;
		}
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			DataObject dataObject = persistence.constructDataObject();
			Row row = new Row("OfflineStatsInfo");
			row.set("STORE_NAME", storeName);
			row.set("SERVICE_NAME", serviceName);
			row.set("MODULE_ID", moduleID);
			row.set("CHANGE_TYPE", changeType);
			row.set("STAGE", state);
			row.set("CLIENT_TYPE", clientType);
			row.set("TIME", System.currentTimeMillis());
			// UUID is stored only for change types 41 and 45, matching the filters that the
			// lookup, update and delete methods apply to those types.
			if (uuid != null && (changeType == 41 || changeType == 45)) {
				row.set("UUID", uuid);
			}
            // A null statsJson leaves PROP_VAL unset rather than storing a JSON value.
            if(statsJson!=null) {
            	 row.set("PROP_VAL", statsJson);
            }
			dataObject.addRow(row);
			persistence.add(dataObject);
		} catch (Exception e) {
			// Failures are logged and swallowed, so callers get no signal that the row was not
			// written.
			LOGGER.log(Level.SEVERE, "Offline :: Exception while adding data to OfflineStatsTable service : {0} storename : {1} module id : {2}, change type {3}, state {4}, exception {5}", new Object[] {
					serviceName, storeName, moduleID, changeType, state, e });
		}
	}
	
	/**
	 * Key/value convenience form that builds a one-entry JSON and delegates to the JSONObject
	 * overload.
	 */
	public static void updateParsingCompletedCount(String serviceName, String storeName, String moduleID, int changeType, int stage, String fileId, String key, String value) {
		JSONObject statsJson = new JSONObject();
        statsJson.put(key, value); 
        updateParsingCompletedCount(serviceName, storeName, moduleID, changeType,  stage, fileId,statsJson);
	}
	
	/**
	 * Upserts the stats row for a stage. It inserts one when isStageExistsInStatsTable finds none,
	 * and otherwise overwrites PROP_VAL on every matching row. The existence check and the write
	 * are separate persistence calls.
	 */
	public static void updateParsingCompletedCount(String serviceName, String storeName, String moduleID, int changeType, int stage, String fileId, JSONObject statsJson) {
		try {
			if(!isStageExistsInStatsTable(serviceName, storeName, moduleID, changeType, stage, fileId)) {
				// Inserts use client type 2 and pass fileId as the uuid, which
				// addToOfflineStatsTable stores only for types 41 and 45.
				addToOfflineStatsTable(serviceName, storeName, moduleID, changeType, stage, 2, fileId, statsJson);
			}
			else {
				Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
				UpdateQueryImpl updateQuery = new UpdateQueryImpl("OfflineStatsInfo");
				Criteria criteria = new Criteria(new Column("OfflineStatsInfo", "SERVICE_NAME"), serviceName, 0);
				criteria = criteria.and(new Criteria(new Column("OfflineStatsInfo", "STORE_NAME"), storeName, 0));
				criteria = criteria.and(new Criteria(new Column("OfflineStatsInfo", "MODULE_ID"), moduleID, 0));
				criteria = criteria.and(new Criteria(new Column("OfflineStatsInfo", "CHANGE_TYPE"), changeType, 0));
				criteria = criteria.and(new Criteria(new Column("OfflineStatsInfo", "STAGE"), stage, 0));
				// Mirrors isStageExistsInStatsTable's criteria, so the update touches the same
				// rows the existence check found.
				if (changeType == 41 || changeType == 45) {
					criteria = criteria.and(new Criteria(new Column("OfflineStatsInfo", "UUID"), fileId, 0));
				}
				updateQuery.setCriteria(criteria);
				// The whole PROP_VAL value is replaced by statsJson; earlier keys are not merged.
				// For example, writing {"b":"2"} over {"a":"1"} leaves only {"b":"2"}.
				updateQuery.setUpdateColumn("PROP_VAL", statsJson);
				persistence.update(updateQuery);
			}
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while checking stage existence in OfflineStatsTable for service : {0} storename : {1} module id : {2}, change type {3}, stage {4}",
					new Object[] { serviceName, storeName, moduleID, changeType, stage});
		}
	}
	
	/**
	 * True when at least one OfflineStatsInfo row matches service, store, module, change type and
	 * stage. The uuid column is included only for types 41 and 45. Only the ID column is selected,
	 * because presence is all that is checked.
	 */
	private static boolean isStageExistsInStatsTable(String serviceName, String storeName, String moduleID, int changeType, int stage, String uuid) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("OfflineStatsInfo"));
		selectQuery.addSelectColumn(Column.getColumn("OfflineStatsInfo", "ID"));
		Criteria criteria = new Criteria(new Column("OfflineStatsInfo", "SERVICE_NAME"), serviceName, 0);
		criteria = criteria.and(new Criteria(new Column("OfflineStatsInfo", "STORE_NAME"), storeName, 0));
		criteria = criteria.and(new Criteria(new Column("OfflineStatsInfo", "MODULE_ID"), moduleID, 0));
		criteria = criteria.and(new Criteria(new Column("OfflineStatsInfo", "CHANGE_TYPE"), changeType, 0));
		criteria = criteria.and(new Criteria(new Column("OfflineStatsInfo", "STAGE"), stage, 0));
		if (changeType == 41 || changeType == 45) {
			criteria = criteria.and(new Criteria(new Column("OfflineStatsInfo", "UUID"), uuid, 0));
		}
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		if (!dataObject.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Deletes stats rows for a service, store and module whose CHANGE_TYPE is either the given
	 * type or 8, restricted by UUID only for types 41 and 45. Errors are logged and swallowed.
	 */
	public static void removeFromOfflineStatsInfo(String serviceName, String storeName, String moduleId, int changeType, String fileID) {
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			DeleteQuery deleteQuery = new DeleteQueryImpl("OfflineStatsInfo");
			Criteria criteria = new Criteria(new Column("OfflineStatsInfo", "SERVICE_NAME"), serviceName, 0);
			criteria = criteria.and(new Criteria(new Column("OfflineStatsInfo", "STORE_NAME"), storeName, 0));
			criteria = criteria.and(new Criteria(new Column("OfflineStatsInfo", "MODULE_ID"), moduleId, 0));
			if (changeType == 41 || changeType == 45) {
				criteria = criteria.and(new Criteria(Column.getColumn("OfflineStatsInfo", "UUID"), fileID, 0));
			}
			Criteria changeTypeCriteria = new Criteria(new Column("OfflineStatsInfo", "CHANGE_TYPE"), changeType, 0);
			// The OR is built on its own and then ANDed, so it reads (CHANGE_TYPE = changeType OR
			// CHANGE_TYPE = 8) AND the other filters, rather than letting type 8 escape the
			// service and store filters.
			changeTypeCriteria = changeTypeCriteria.or(new Criteria(new Column("OfflineStatsInfo", "CHANGE_TYPE"), 8, 0));
			criteria = criteria.and(changeTypeCriteria);
			deleteQuery.setCriteria(criteria);
			persistence.delete(deleteQuery);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Offline :: Exception while removing data from OfflineStatsTable service : {0} storename : {1} module id : {2}, change type {3} exception {4}",
					new Object[] { serviceName, storeName, moduleId, changeType, e });
		}
	}

	/**
	 * Builds the debug JSON for one stage by walking the stage's dataSources in map order. Each
	 * recognised table name becomes a key in the result; unrecognised source types and table names
	 * are skipped. The stage must exist in the map, otherwise stageConfig is null and the
	 * dereference throws.
	 */
	private JSONObject getOfflineDebugData(String serviceName, String storeName, String moduleId, String changeType, String stageName,String uuid) throws Exception {
		Map<String, Object> stageConfig = (Map<String, Object>) getStageInfo(stageName);
		Map<String, List<Map<String, Object>>> dataSources = (Map<String, List<Map<String, Object>>>) stageConfig.get("dataSources");
		JSONObject resultJson = new JSONObject();
		for (String dataSourceType : dataSources.keySet()) {
			switch (dataSourceType) {
			case "mysql":
				List<Map<String, Object>> tables = dataSources.get(dataSourceType);
				for (Map<String, Object> table : tables) {
					// The list actually holds column maps from the XML loader; the callees accept
					// both strings and maps.
					List<String> columns = (List<String>) table.get("columns");
					String tableName = table.get("name").toString();
					switch (tableName) {
						case "OfflineProcessingState":
							resultJson.put(tableName, getParamAndValuesFromOfflineProcessingState(serviceName, storeName, moduleId, changeType, stageName, columns, uuid));
							break;
						// OfflineStatsInfo is read through the OfflineDebugBean_NT bean with
						// isLimitNeeded true, which yields only the newest row for this stage
						// view.
						case "OfflineStatsInfo": {
							OfflineDebugBean offlineDebugBean = (OfflineDebugBean) BeanUtil.lookup("OfflineDebugBean_NT", "searchdb");
							resultJson.put(tableName, offlineDebugBean.getParamAndValuesFromOfflineStatsInfo(serviceName, storeName, moduleId, changeType, columns, true, uuid));
							break;
						}
						case "ParserCollector":
							// A stage may list the ParserCollector table more than once, for
							// example once with aggregated columns and once with plain ones. Later
							// results are merged key by key into the existing object, so
							// "aggregatedRows" and "rows" can both appear, and a repeated key is
							// replaced by the later result.
							if (resultJson.has(tableName)) {
								JSONObject finalJson = resultJson.getJSONObject(tableName);
								OfflineDebugBean offlineDebugBean = (OfflineDebugBean) BeanUtil.lookup("OfflineDebugBean_NT", "searchdb");
								JSONObject newData = offlineDebugBean.getParamAndValuesFromParserCollector(serviceName, storeName, moduleId, changeType, stageName, columns, uuid);
								for (String key : newData.keySet()) {
									finalJson.put(key, newData.get(key));
								}
								resultJson.put(tableName, finalJson);

							} else {
								OfflineDebugBean offlineDebugBean = (OfflineDebugBean) BeanUtil.lookup("OfflineDebugBean_NT", "searchdb");
								JSONObject newData = offlineDebugBean.getParamAndValuesFromParserCollector(serviceName, storeName, moduleId, changeType, stageName, columns, uuid);
								// On the first ParserCollector entry, an empty result adds no key;
								// on the merge path above, an empty result leaves the existing
								// object unchanged.
								if (!newData.isEmpty()) {
								   resultJson.put(tableName, newData);
								}
							}
							break;
					}

				}
				break;
			// Each Redis table name selects a lock reader, and a table is added only when its lock
			// value was found and parsed.
			case "redis":
				tables = dataSources.get(dataSourceType);
				for (Map<String, Object> table : tables) {
					String tableName = table.get("name").toString();
					switch (tableName) {
					case "indexoperation_lock_table":
						JSONObject tableJson = getParamAndValuesFromIORedisLockTable(serviceName, tableName, storeName);
						if (!tableJson.isEmpty()) {
							resultJson.put(tableName, tableJson);
						}
						break;
					case "parseroperation_thread_lock_table":
						tableJson = getParamAndValuesFromParserOperationThreadRedisLockTable(serviceName, tableName, storeName);
						 if (!tableJson.isEmpty()) {
                         	 resultJson.put(tableName, tableJson);
                         }
						break;
					case "dr_indexoperation_lock_table":
						tableJson = getParamAndValuesFromDRIORedisLockTable(serviceName, tableName, storeName);
						 if (!tableJson.isEmpty()) {
                        	 resultJson.put(tableName, tableJson);
                          }
						break;
					}
				}
				break;
			// OfflineChangeDirCount is the only recognised "dfs" table. getFilesCount throws a
			// RuntimeException on failure, which propagates out of this method.
			case "dfs":
				tables = dataSources.get(dataSourceType);
				for (Map<String, Object> table : tables) {
					String tableName = table.get("name").toString();
					switch (tableName) {
					case "OfflineChangeDirCount":
						JSONObject tableJson = getFilesCount(serviceName, storeName, moduleId, changeType, uuid);
						if (!tableJson.isEmpty()) {
							resultJson.put(tableName, tableJson);
						}
						break;
					}
				}
				break;
			}
		}
		return resultJson;
	}
	
	 /**
	  * Returns every OfflineStatsInfo row for the account, newest first (isLimitNeeded false),
	  * using the column list that the current stage configures for that table.
	  */
	 public JSONObject getOfflineDebugHistory(String serviceName,String storeName,String moduleId,String changeType,String uuid) {
		 JSONObject resultJson= new JSONObject();
		 List<String> columns = null;
		 // The stage id is the PROCESSING_STATE string from OfflineProcessingState and doubles as
		 // the key into the stage map.
		 String stageId= getStageInfo(serviceName,storeName,moduleId,changeType,uuid);
		 Map<String, Object> stageConfig= (Map<String, Object>) getStageInfo(stageId);
		 // No processing-state row yields an empty JSON object.
		 if(stageId==null) {
			 return resultJson;
		 }
		 Map<String, List<Map<String, Object>>> dataSources = (Map<String, List<Map<String, Object>>>) stageConfig.get("dataSources");
		 List<Map<String, Object>> tables = dataSources.get("mysql");
	     // The column list comes from the stage's "mysql" OfflineStatsInfo entry; with several
	     // such entries the last one wins.
	     for(Map<String, Object> table:tables) {
	    	 if(table.get("name").toString().equals("OfflineStatsInfo")) {
	    		 columns= (List<String>) table.get("columns");
	    	 }
	     }
			try {
				OfflineDebugBean offlineDebugBean = (OfflineDebugBean) BeanUtil.lookup("OfflineDebugBean_NT", "searchdb");
				resultJson.put("OfflineStatsInfo", offlineDebugBean.getParamAndValuesFromOfflineStatsInfo(serviceName, storeName, moduleId, changeType, columns,false,uuid));
			}catch(Exception e) {
				LOGGER.log(Level.SEVERE,"Exception while getting stats from OfflineStatsInfo for service {0} storename {1} module {2} changeType {3}",new Object[] {serviceName,storeName,moduleId,changeType});
			}
		
			return resultJson;
	}
     
    /**
     * Reads the parser-thread lock held for the store in Redis when "enable-redis-lock" is true
     * (the default). Splits the stored value into LOCKED_TIME, LOCK_TYPE and LOCKED_SERVER_IP, and
     * returns an empty object when locking is off or no value is stored.
     */
    private JSONObject getParamAndValuesFromParserOperationThreadRedisLockTable(String serviceName, String tableName, String storeName) throws Exception {
       JSONObject resultJson = new JSONObject();
       boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
       if(isRedisEnabled) {
      	  // The Redis key is the service's parser-thread lock table name, and the store name is
      	  // the field inside it.
      	  String redisKey = ParserUtil.getParserThreadLockTable(serviceName);
      	  String val = RedisLock.getLockValue(redisKey, storeName);
            if (val != null) {
          	  // lock value is "<time>_<type>_<server ip>"
          	  String[] keys = val.split("_");
          	  resultJson.put("LOCKED_TIME", keys[0]);
          	  resultJson.put("LOCK_TYPE", keys[1]);
                resultJson.put("LOCKED_SERVER_IP", keys[2]);
            }
         }  
      	
    	   return resultJson;
   }

    /**
     * Same three-field parse as the parser-thread reader, but for the DR index-operation lock. The
     * Redis key comes from the scope that the DRIndexBean returns for this service and store.
     */
    private JSONObject getParamAndValuesFromDRIORedisLockTable(String serviceName, String tableName, String storeName) throws Exception {
       JSONObject resultJson = new JSONObject();
       boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
       if(isRedisEnabled) {
     	  // The scope is resolved per call through the DRIndexBean, so the key follows whatever
     	  // scope that bean assigns to the store.
     	  IndexBean drIndexBeanForGetScope = (IndexBean)BeanUtil.lookup("DRIndexBean","searchdb");
           String scopeName = drIndexBeanForGetScope.getScopeForLock(serviceName, storeName);
           String redisKey = SearchGridUtil.getDRIndexRedisLockTableName(serviceName, scopeName);
     	  String val = RedisLock.getLockValue(redisKey, storeName);
           if (val != null) {
         	  // The value is split on "_" into the same time, type and server-IP fields described
         	  // for the parser-thread lock.
         	  String[] keys = val.split("_");
         	  resultJson.put("LOCKED_TIME", keys[0]);
         	  resultJson.put("LOCK_TYPE", keys[1]);
         	  resultJson.put("LOCKED_SERVER_IP", keys[2]);
           }
        }  
     	return resultJson;
  }
    
    /**
     * Reads the index-operation lock for the store, with the key derived from the IndexBean scope
     * rather than the DR bean. The result has the same three-field shape as the other lock
     * readers.
     */
    private JSONObject getParamAndValuesFromIORedisLockTable(String serviceName, String tableName, String storeName) throws Exception {
       JSONObject resultJson = new JSONObject();
       boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
       if(isRedisEnabled) {
     	  IndexBean  indexBeanForGetScope = (IndexBean)BeanUtil.lookup("IndexBean","searchdb");
           String scopeName = indexBeanForGetScope.getScopeForLock(serviceName, storeName);
           String redisKey = SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName);
     	  String val = RedisLock.getLockValue(redisKey, storeName);
           if (val != null) {
         	  // The value is split on "_"; index 0 is the time, 1 the lock type and 2 the server
         	  // IP.
         	  String[] keys = val.split("_");
         	  resultJson.put("LOCKED_TIME", keys[0]);
         	  resultJson.put("LOCK_TYPE", keys[1]);
               resultJson.put("LOCKED_SERVER_IP", keys[2]);
           }
        }
     	
   	   return resultJson;
 }
    
    

	/**
	 * Queries OfflineStatsInfo directly through RelationalAPI and returns {"rows": [...]} ordered
	 * by TIME descending. Any failure is rethrown as a RuntimeException after logging, and the
	 * dataset and connection are closed in finally.
	 */
	@Override
	public JSONObject getParamAndValuesFromOfflineStatsInfo(String serviceName, String storeName, String moduleId, String changeType, List<String> columns, boolean isLimitNeeded,
			String uuid) {
		JSONObject accountDetails = new JSONObject();
		Connection con = null;
		DataSet dataSet = null;

		try {
			RelationalAPI api = RelationalAPI.getInstance();
			con = api.getConnection();

			SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("OfflineStatsInfo"));

			List<String> columnNames = new ArrayList<>();
			// Accepts plain names or the column maps built by the XML loader, using the map's
			// "name". Entries with no usable name are skipped, so they add neither a select column
			// nor a row key.
			for (Object colObj : columns) {
				String columnName = null;
				if (colObj instanceof String) {
					columnName = (String) colObj;
				} else if (colObj instanceof Map) {
					Map<String, Object> colMap = (Map<String, Object>) colObj;
					Object nameObj = colMap.get("name");
					if (nameObj instanceof String) {
						columnName = (String) nameObj;
					}
				}
				if (columnName == null || columnName.isEmpty()) {
					continue;
				}
				columnNames.add(columnName);
				selectQuery.addSelectColumn(Column.getColumn("OfflineStatsInfo", columnName));
			}

			Criteria criteria = new Criteria(Column.getColumn("OfflineStatsInfo", "SERVICE_NAME"), serviceName, 0);
			criteria = criteria.and(new Criteria(Column.getColumn("OfflineStatsInfo", "STORE_NAME"), storeName, 0));
			// A moduleId of "-1" drops the module filter, widening the query to every module of
			// the store.
			if (!moduleId.equals("-1")) {
				criteria = criteria.and(new Criteria(Column.getColumn("OfflineStatsInfo", "MODULE_ID"), moduleId, 0));
			}
			criteria = criteria.and(new Criteria(Column.getColumn("OfflineStatsInfo", "CHANGE_TYPE"), changeType, 0));

			// changeType must be numeric here; a non-numeric value throws a NumberFormatException,
			// which is rethrown wrapped.
			if (Integer.parseInt(changeType) == 41 || Integer.parseInt(changeType) == 45) {
				criteria = criteria.and(new Criteria(Column.getColumn("OfflineStatsInfo", "UUID"), uuid, 0));
			}

			selectQuery.setCriteria(criteria);
			// With isLimitNeeded, the range of one row combined with the descending TIME sort
			// returns only the most recent stats row.
			if (isLimitNeeded) {
				selectQuery.setRange(new Range(0, 1));
			}

			selectQuery.addSortColumn(new SortColumn("OfflineStatsInfo", "TIME", false));

			dataSet = api.executeQuery(selectQuery, con);

			JSONArray rowArray = new JSONArray();
			while (dataSet.next()) {
				JSONObject rowJson = new JSONObject();

				for (String columnName : columnNames) {
					// Null column values are left out of the row JSON, so a row can have fewer
					// keys than the column list.
					Object val = dataSet.getValue(columnName);
					if (val != null) {
						rowJson.put(columnName, val);
					}
				}

				rowArray.put(rowJson);
			}
			accountDetails.put("rows", rowArray);

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while executing query in getParamAndValuesFromOfflineStatsInfo", e);
			throw new RuntimeException(e);
		} finally {
			try {
				if (dataSet != null) {
					dataSet.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
			}
		}

		return accountDetails;
	}

	/**
	 * Queries the service's parser collector table on a slave connection, building plain or
	 * aggregated select columns from the stage's column list. Group-by and a one-row range come
	 * from the stage configuration. Returns {"aggregatedRows": [...]} when any column is
	 * aggregated, {"rows": [...]} otherwise, and an empty object when nothing matches.
	 */
	@Override
	public JSONObject getParamAndValuesFromParserCollector(String serviceName, String storeName, String moduleId, String changeType, String stageName, List<String> columnsList, String uuid)
			throws Exception {
		String tableName = SearchGridUtil.getParserCollTblName(serviceName);
		JSONObject accountDetails = new JSONObject();
		RelationalAPI api = RelationalAPI.getInstance();
		// The connection is taken before the try, so a failure to obtain it propagates directly
		// instead of being logged and wrapped.
		Connection con = SearchGridUtil.getSlaveQueryConnection(api);
		DataSet dataSet = null;

		try {
			SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
			boolean hasAggregation = false;

			for (Object colObj : columnsList) {
				String columnName = null, aggregation = null;

				if (colObj instanceof String) {
					columnName = (String) colObj;
				} else if (colObj instanceof Map) {
					Map<String, Object> colMap = (Map) colObj;
					columnName = (String) colMap.get("name");
					aggregation = (String) colMap.get("aggregation");
				}

				if (columnName == null)
					continue;

				// Aggregations are matched case-insensitively. Each aggregated column is aliased
				// to the configured name, so the row loop can read it back by that name; an
				// unrecognised aggregation falls through to a plain column.
				if (aggregation != null && aggregation.equalsIgnoreCase("count")) {
					hasAggregation = true;
					// A "count" aggregation counts all rows (COUNT(*)) and ignores the named
					// column. For example, a column named FILE_COUNT with aggregation "count"
					// returns the matching row count under FILE_COUNT.
					Column col = new Column(null, "*").count();
					col.setColumnAlias(columnName);
					selectQuery.addSelectColumn(col);
				} else if (aggregation != null && aggregation.equalsIgnoreCase("sum")) {
					hasAggregation = true;
					Column sumCol = Column.createFunction("SUM", Column.getColumn(tableName, columnName));
					sumCol.setColumnAlias(columnName);
					selectQuery.addSelectColumn(sumCol);
				} else if (aggregation != null && aggregation.equalsIgnoreCase("max")) {
					hasAggregation = true;
					Column maxCol = Column.createFunction("MAX", Column.getColumn(tableName, columnName));
					maxCol.setColumnAlias(columnName);
					selectQuery.addSelectColumn(maxCol);
				} else if (aggregation != null && aggregation.equalsIgnoreCase("min")) {
					hasAggregation = true;
					Column minCol = Column.createFunction("MIN", Column.getColumn(tableName, columnName));
					minCol.setColumnAlias(columnName);
					selectQuery.addSelectColumn(minCol);
				} else {
					selectQuery.addSelectColumn(Column.getColumn(tableName, columnName));
				}
			}

			// The store filter column name is read from the service's index helper configuration
			// rather than being fixed.
			String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKeyForIndex);
			Criteria criteria = new Criteria(Column.getColumn(tableName, storeNameKey), storeName, 0);
			if (!moduleId.equals("-1")) {
				criteria = criteria.and(new Criteria(Column.getColumn(tableName, "MODULE_ID"), moduleId, 0));
			}

			if (Integer.parseInt(changeType) == 41 || Integer.parseInt(changeType) == 45) {
				criteria = criteria.and(new Criteria(Column.getColumn(tableName, "FILE_ID"), uuid, 0));
			}

			selectQuery.setCriteria(criteria);

			// The stage configuration is read again here to find group-by and limit settings for
			// this table.
			Map<String, Object> stageConfig = (Map<String, Object>) getStageInfo(stageName);
			Map<String, List<Map<String, Object>>> dataSources = (Map<String, List<Map<String, Object>>>) stageConfig.get("dataSources");
			List<Map<String, Object>> mysqlTables = dataSources.get("mysql");

			for (Map<String, Object> table : mysqlTables) {
				// The configured name "ParserCollector" stands for the service's real parser
				// collector table, so it is translated before being compared with tableName. Other
				// configured names are compared as they are.
				if (tableName.equals(table.get("name").equals("ParserCollector") ? SearchGridUtil.getParserCollTblName(serviceName) : table.get("name")) && table.containsKey("groupBy")) {
					List<Map<String, Object>> groupByCols = (List) table.get("groupBy");
					for (Map<String, Object> groupCol : groupByCols) {
						String col = (String) groupCol.get("column");
						selectQuery.addGroupByColumn(Column.getColumn(tableName, col));
					}
				}
				if (tableName.equals(table.get("name").equals("ParserCollector") ? SearchGridUtil.getParserCollTblName(serviceName) : table.get("name")) && table.containsKey("limits")) {
					// Any Limits element restricts the result to the first row, whatever Limit
					// values it holds.
					selectQuery.setRange(new Range(0, 1));
				}
			}

			dataSet = api.executeQuery(selectQuery, con);
			JSONArray rowArray = new JSONArray();

			while (dataSet.next()) {
				JSONObject rowJson = new JSONObject();
				for (Object colObj : columnsList) {
					// Null values are written as JSONObject.NULL, so every configured column
					// appears as a key in each row, unlike the OfflineStatsInfo reader. Column
					// entries without a name were skipped in the select but are still read here.
					String colName = colObj instanceof String ? (String) colObj : (String) ((Map) colObj).get("name");
					Object val = dataSet.getValue(colName);
					rowJson.put(colName, (val != null) ? val : JSONObject.NULL);
				}
				rowArray.put(rowJson);
			}

			// Once any column is aggregated, the whole result goes under "aggregatedRows",
			// including any plain columns selected alongside.
			if (hasAggregation && rowArray.length() > 0) {
				accountDetails.put("aggregatedRows", rowArray);
			} else if (!rowArray.isEmpty()) {
				accountDetails.put("rows", rowArray);
			}

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while executing aggregation query in getParamAndValuesFromParserCollector", e);
			throw new RuntimeException(e);
		} finally {
			if (dataSet != null) {
				try {
					dataSet.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing dataset", e);
				}
			}
			if (con != null) {
				try {
					con.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing connection ", e);
				}
			}
		}
		return accountDetails;
	}
	
	
	/**
	 * Reads the account's OfflineProcessingState row and returns the configured columns from it as
	 * strings, taking the first row if several match. Errors are logged and yield whatever had
	 * been added before the failure.
	 */
	private JSONObject getParamAndValuesFromOfflineProcessingState(String serviceName, String storeName, String moduleId, String changeType, String stageName, List<String> columns,String uuid) {
		JSONObject accountDetails = new JSONObject();
		try {
			// Unlike the OfflineStatsInfo and ParserCollector readers, this one goes through the
			// PurePersistenceLite bean.
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
			selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));

			Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0);
			criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0));
			criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "MODULE_ID"), moduleId, 0));
			criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), changeType, 0));
			if (Integer.parseInt(changeType) == 41 || Integer.parseInt(changeType) == 45) {
				criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "FILE_ID"), uuid, 0));
			}
			selectQuery.setCriteria(criteria);
			DataObject dataObject = persistence.get(selectQuery);
			if (!dataObject.isEmpty()) {
				Row firstRow = dataObject.getFirstRow("OfflineProcessingState");
				for (Object colObj : columns) {
					String columnName = null;
					String aggregation = null;
					if (colObj instanceof String) {
						columnName = (String) colObj;
					} else if (colObj instanceof Map) {
						Map<String, Object> colMap = (Map<String, Object>) colObj;
						columnName = (String) colMap.get("name");
						aggregation = (String) colMap.get("aggregation");
					}
					if (columnName == null) {
						continue;
					}
					Object rawValue = firstRow.get(columnName);
					String value = (rawValue != null) ? String.valueOf(rawValue) : null;
					
					// These two columns hold epoch milliseconds and are formatted in the JVM
					// default time zone. For example, 0 becomes "01-01-1970 00:00:00 UTC" on a UTC
					// host. A non-numeric value throws and ends the loop via the outer catch.
					if (value != null && (columnName.equals("LAST_NOTIFIED_TIME")||(columnName.equals("CHANGE_TIME")))) {
			            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z");
			            value = sdf.format(Long.parseLong(value));
			        }

					// The configured aggregation is only echoed under "<column>_aggregation"; no
					// aggregate is computed for this table.
					if (aggregation != null) {
						accountDetails.put(columnName + "_aggregation", aggregation);
					}

					// A missing or null column value is passed as null to the JSON object.
					accountDetails.put(columnName, value);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while executing the select query in getOfflineAccountDetails method ", e);
		}
		return accountDetails;
	}
	
	/**
	 * Returns the account's PROCESSING_STATE as a string, or null when there is no row or the
	 * query fails. This value is the stage id used to look up the stage configuration.
	 */
	public String getStageInfo(String serviceName, String storeName, String moduleId, String changeType, String uuid) {
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
			selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));

			Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0);
			criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0));
			criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "MODULE_ID"), moduleId, 0));
			criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), changeType, 0));
			if (Integer.parseInt(changeType) == 41 || Integer.parseInt(changeType) == 45) {
				criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "FILE_ID"), uuid, 0));
			}
			selectQuery.setCriteria(criteria);
			DataObject dataObject = persistence.get(selectQuery);
			if (dataObject.isEmpty()) {
				return null;
			}
			Row firstRow = dataObject.getFirstRow("OfflineProcessingState");
			// String concatenation turns a null PROCESSING_STATE into the text "null", which then
			// misses in the stage map rather than returning null here.
			String processState = "" + firstRow.get("PROCESSING_STATE");
			return processState;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while executing the select query in getOfflineAccountDetails method ", e);
		}
		return null;
	}
	
	/**
	 * Entry point for account debugging. With a processing-state row, it returns the stage-driven
	 * data from getOfflineDebugData; without one, it reports whether the change collector holds a
	 * matching change. Exceptions are logged and produce an empty object.
	 */
	public JSONObject getOfflineAccountDetails(String serviceName, String storeName, String moduleId, String changeType, String uuid) {
		JSONObject accountDetails = new JSONObject();
		try {
		   String stageId = getStageInfo(serviceName,storeName,moduleId,changeType,uuid);
		   if (stageId == null) {
			    return checkReindexExistsInChangeCollector(serviceName, storeName, moduleId,Integer.parseInt(changeType));
			}
		   accountDetails= getOfflineDebugData(serviceName,storeName,moduleId,changeType,stageId,uuid);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while executing the select query in getOfflineAccountDetails method ", e);
		}
		return accountDetails;
	}
	
	/**
	 * Lists the distinct service names in OfflineProcessingState for a store, or a message string
	 * under the same key when none exist.
	 */
	@Override
	public JSONObject showServices(String storeName) {
		JSONObject serviceDetails = new JSONObject();
		Connection con = null;
		DataSet dataSet = null;

		try {
			RelationalAPI api = RelationalAPI.getInstance();
			con = api.getConnection();
			String tableName = "OfflineProcessingState";
			SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
			Column col = new Column(tableName, "SERVICE_NAME").distinct();
			col.setColumnAlias("SERVICE_NAME_DISTINCT");
			selectQuery.addSelectColumn(col);
			Criteria criteria = new Criteria(Column.getColumn(tableName, "STORE_NAME"), storeName, 0);
			selectQuery.setCriteria(criteria);
			dataSet = api.executeQuery(selectQuery, con);
			JSONArray servicesArray = new JSONArray();
			while (dataSet.next()) {
				Object val = dataSet.getValue("SERVICE_NAME_DISTINCT");
				if (val != null) {
					servicesArray.put(val);
				}
			}
			if (servicesArray.isEmpty()) {
				serviceDetails.put(tableName,"No Services found in " + tableName + " table");
			} else {
				serviceDetails.put(tableName, servicesArray);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while executing the select query in showServices method ", e);
		} finally {
			try {
				if (dataSet != null) {
					dataSet.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
			}
		}
		return serviceDetails;
	}

	/**
	 * Lists distinct change types 7, 16, 41 and 45 for a service and store. When none are present,
	 * it falls back to a change-collector presence check for change types 8, 18, 40 and 44.
	 */
	@Override
	public JSONObject showChangeTypesInfo(String serviceName, String storeName) {
		JSONObject changeTypeDetails = new JSONObject();
		Connection con = null;
		DataSet dataSet = null;
		try {
			RelationalAPI api = RelationalAPI.getInstance();
			con = api.getConnection();
			String tableName = "OfflineProcessingState";
			SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
			Column col = new Column(tableName, "CHANGE_TYPE").distinct();
			col.setColumnAlias("CHANGE_TYPE_DISTINCT");
			selectQuery.addSelectColumn(col);
			Criteria criteria = new Criteria(Column.getColumn(tableName, "SERVICE_NAME"), serviceName, 0);
			criteria = criteria.and(new Criteria(Column.getColumn(tableName, "STORE_NAME"), storeName, 0));
			Criteria changeTypeCriteria = new Criteria(Column.getColumn(tableName, "CHANGE_TYPE"), 7, 0);
			changeTypeCriteria = changeTypeCriteria.or(new Criteria(Column.getColumn(tableName, "CHANGE_TYPE"), 16, 0));
			changeTypeCriteria = changeTypeCriteria.or(new Criteria(Column.getColumn(tableName, "CHANGE_TYPE"), 41, 0));
			changeTypeCriteria = changeTypeCriteria.or(new Criteria(Column.getColumn(tableName, "CHANGE_TYPE"), 45, 0));
			criteria = criteria.and(changeTypeCriteria);
			selectQuery.setCriteria(criteria);
			dataSet = api.executeQuery(selectQuery, con);

			JSONArray changeTypeArray = new JSONArray();
			while (dataSet.next()) {
				Object val = dataSet.getValue("CHANGE_TYPE_DISTINCT");
				if (val != null) {
					changeTypeArray.put(val);
				}
			}
			if (changeTypeArray.isEmpty()) {
				// The fallback replaces the whole result object, so the "OfflineProcessingState"
				// key is absent in that case.
				changeTypeDetails = checkReindexExistsInChangeCollector(serviceName, storeName);
			} else
				changeTypeDetails.put(tableName, changeTypeArray);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while executing the select query in showModulesInfo method ", e);
		} finally {
			try {
				if (dataSet != null) {
					dataSet.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
			}
		}
		return changeTypeDetails;
	}
	
	/**
	 * Lists distinct module ids for a service, store and change type, or a message string under
	 * the same key when none exist.
	 */
	@Override
	public JSONObject showModulesInfo(String serviceName, String storeName, String changeType) {
		JSONObject moduleDetails = new JSONObject();
		Connection con = null;
		DataSet dataSet = null;
		try {
			RelationalAPI api = RelationalAPI.getInstance();
			con = api.getConnection();
			String tableName = "OfflineProcessingState";
			SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
			Column col = new Column(tableName, "MODULE_ID").distinct();
			col.setColumnAlias("MODULE_ID_DISTINCT");
			selectQuery.addSelectColumn(col);
			Criteria criteria = new Criteria(Column.getColumn(tableName, "SERVICE_NAME"), serviceName, 0);
			criteria = criteria.and(new Criteria(Column.getColumn(tableName, "STORE_NAME"), storeName, 0));
			criteria = criteria.and(new Criteria(Column.getColumn(tableName, "CHANGE_TYPE"), changeType, 0));
			selectQuery.setCriteria(criteria);
			dataSet = api.executeQuery(selectQuery, con);

			JSONArray moduleArray = new JSONArray();
			while (dataSet.next()) {
				Object val = dataSet.getValue("MODULE_ID_DISTINCT");
				if (val != null) {
					moduleArray.put(val);
				}
			}
			if (moduleArray.isEmpty()) {
				moduleDetails.put(tableName,"No module id found in " + tableName + " table");
			} else {
				moduleDetails.put(tableName, moduleArray);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while executing the select query in showModulesInfo method ", e);
		} finally {
			try {
				if (dataSet != null) {
					dataSet.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
			}
		}
		return moduleDetails;
	}

	/**
	 * Lists distinct FILE_ID values, the tokens used by change types 41 and 45, for the given
	 * filters. A moduleId of "-1" drops the module filter.
	 */
	@Override
	public JSONObject showAppendUUIDs(String serviceName, String storeName, String moduleId, String changeType) {
		JSONObject accountDetails = new JSONObject();
		Connection con = null;
		DataSet dataSet = null;

		try {
			RelationalAPI api = RelationalAPI.getInstance();
			con = api.getConnection();
			String tableName = "OfflineProcessingState";
			SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
			Column col = new Column(tableName, "FILE_ID").distinct();
			col.setColumnAlias("FILE_ID_DISTINCT");
			selectQuery.addSelectColumn(col);

			Criteria criteria = new Criteria(Column.getColumn(tableName, "SERVICE_NAME"), serviceName, 0);
			criteria = criteria.and(new Criteria(Column.getColumn(tableName, "STORE_NAME"), storeName, 0));
            if (!moduleId.equals("-1")) {
            	criteria = criteria.and(new Criteria(Column.getColumn(tableName, "MODULE_ID"), moduleId, 0));
            }
			criteria = criteria.and(new Criteria(Column.getColumn(tableName, "CHANGE_TYPE"), changeType, 0));
			selectQuery.setCriteria(criteria);
			dataSet = api.executeQuery(selectQuery, con);

			JSONArray uuidArray = new JSONArray();
			while (dataSet.next()) {
				Object val = dataSet.getValue("FILE_ID_DISTINCT");
				if (val != null) {
					uuidArray.put(val);
				}
			}
			if (uuidArray.isEmpty()) {
				accountDetails.put(tableName,"No module id found in " + tableName + " table");
			} else {
				accountDetails.put(tableName, uuidArray);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while executing the select query in showAppendUUIDs method ", e);
		} finally {
			try {
				if (dataSet != null) {
					dataSet.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
			}
		}
		return accountDetails;
	}
	
	/**
	 * Reports through a fixed message whether the service's change collector holds a row for this
	 * store, module and change type. A moduleId of "-1" skips the module filter.
	 */
	private JSONObject checkReindexExistsInChangeCollector(String serviceName, String storeName, String moduleId, int changeType) throws Exception{
		String tableName = com.adventnet.zoho.search.util.SearchGridUtil.getChgCollTblName(serviceName);
		JSONObject accountDetails = new JSONObject();
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
		selectQuery.addSelectColumn(Column.getColumn(tableName, "*"));
		String storeNameKey = com.adventnet.zoho.search.util.IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKeyForIndex);
		Criteria criteria = new Criteria(Column.getColumn(tableName, storeNameKey), storeName, 0);
		if (!moduleId.equals("-1")) {
			criteria = criteria.and(new Criteria(Column.getColumn(tableName, "MODULE_ID"), moduleId, 0));
		}
		
		// map the offline change type to the change type stored in the change collector
		if(changeType == 7) {
			changeType = 8;
		} else if (changeType == 16) {
			changeType = 18;
		} else if (changeType == 41) {
			changeType = 40;
		} else if(changeType == 45) {
			changeType = 44;
		}
		// Types other than 7, 16, 41 and 45 are queried unchanged.
		criteria = criteria.and(new Criteria(Column.getColumn(tableName, "CHANGE_TYPE"), changeType, 0));
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		if (dataObject.isEmpty()) {
			accountDetails.put("ChangeCollector","No Offline Change Received");
		} else {
			accountDetails.put("ChangeCollector","Account exists in Change Collector");
		}
		return accountDetails;
	}
	
	/**
	 * Store-wide variant that checks the change collector for any row whose CHANGE_TYPE is 8, 18,
	 * 40 or 44, with no module filter.
	 */
	private JSONObject checkReindexExistsInChangeCollector(String serviceName, String storeName) throws Exception{
		String tableName = com.adventnet.zoho.search.util.SearchGridUtil.getChgCollTblName(serviceName);
		JSONObject accountDetails = new JSONObject();
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
		selectQuery.addSelectColumn(Column.getColumn(tableName, "*"));
		String storeNameKey = com.adventnet.zoho.search.util.IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKeyForIndex);
		Criteria criteria = new Criteria(Column.getColumn(tableName, storeNameKey), storeName, 0);
		Criteria changeTypeCriteria = new Criteria(Column.getColumn(tableName, "CHANGE_TYPE"), 8, 0);
		changeTypeCriteria = changeTypeCriteria.or(Column.getColumn(tableName, "CHANGE_TYPE"), 18, 0);
		changeTypeCriteria = changeTypeCriteria.or(Column.getColumn(tableName, "CHANGE_TYPE"), 40, 0);
		changeTypeCriteria = changeTypeCriteria.or(Column.getColumn(tableName, "CHANGE_TYPE"), 44, 0);
		criteria = criteria.and(changeTypeCriteria);
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		if (dataObject.isEmpty()) {
			accountDetails.put("ChangeCollector","No Offline Change Received");
		} else {
			accountDetails.put("ChangeCollector","Offline change exists in Change Collector");
		}
		return accountDetails;
	}
}
