/*
 * Manages a store's synonym definitions in the database and answers synonym lookups for query
 * tokens. Writes check JSON input against stored synonyms and earlier items of the same batch,
 * collect problems into one SynonymError, write rows through Persistence only when none remain,
 * then drop the scope's Redis synonym cache. Reads use one joined query that groups entry rows by
 * synonym id into a SynonymDataHolder. Lookups use a cached trie dictionary or resolve contiguous
 * token windows from Redis, refilling it from the database on a miss, with longer matches claiming
 * token positions first.
 */
package com.adventnet.zoho.search.synonym;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.zoho.search.util.RedisAPI;
import com.adventnet.zoho.search.util.RedisThread;
import com.adventnet.zoho.search.util.ScopeInfo;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All three synonym types share SynonymTable as parent: UNI and BI synonyms add one
 * SynonymUniBiTable key row plus SynonymUniBiEntryTable values, while SET synonyms add
 * SynonymSetTable entries and no key.
 */
public class AccountSynonymBeanImpl implements AccountSynonymBean {

	private static final Logger LOGGER = Logger.getLogger(AccountSynonymBeanImpl.class.getName());

	@Override
	public void uploadSynonym(ScopeInfo scopeInfo, File jsonFile) throws Exception {
		long startTime = System.currentTimeMillis();
		try {
			// Both the file upload and addSynonym run the same validation and write in add().
			JSONArray jsonArray = SynonymConfigUtil.getSynonymFromFile(jsonFile);
			add(scopeInfo, jsonArray);
			LOGGER.log(Level.INFO, "Synonyms uploaded Successfully = Storename : {0} ,  Time taken: {1}", new Object[]{scopeInfo.getStoreName(), System.currentTimeMillis() - startTime});
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while loading synonyms {0}", ex);
			throw ex;

		}

	}

	@Override
	public void addSynonym(ScopeInfo scopeInfo, JSONArray jsonArray) throws Exception {
		long startTime = System.currentTimeMillis();
		add(scopeInfo, jsonArray);
		LOGGER.log(Level.INFO, "Synonyms added Successfully = Storename : {0} ,  Time taken: {1}", new Object[]{scopeInfo.getStoreName(), System.currentTimeMillis() - startTime});
	}

	/**
	 * Checks every item before writing anything: an item needs a valid "t", a non-blank "k" unless
	 * it is a SET, and "v" values. Each failure is recorded and the loop goes on, so one call
	 * reports all bad items. Rows for valid items collect in one list and are written only when no
	 * item failed, so a batch is all-or-nothing.
	 */
	private void add(ScopeInfo scopeInfo, JSONArray jsonArray) throws Exception {
		try {
			String[] synonymKeys = SynonymConfigUtil.getSynonymKeys(jsonArray);
			Criteria criteria = null;
			// Only stored synonyms whose key is among the incoming keys are loaded for the
			// duplicate check; when getSynonymKeys returns null the criteria stays null and every
			// synonym in the scope is loaded.
			if (synonymKeys != null) {
				criteria = new Criteria(new Column("SynonymUniBiTable", "KEY"), synonymKeys, 8);
			}
			SynonymDataHolder synonymDataHolder = getSynonymDataHolderFromDB(scopeInfo, criteria);
			SynonymError synonymError = new SynonymError();
			List<Row> rowList = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Turning get("t") into text before parsing accepts either a JSON number or a
				// numeric string; a non-numeric value makes Integer.valueOf throw, which aborts
				// the whole call instead of being recorded as an item error.
				int type = Integer.valueOf(jsonObject.get("t") + "");
				if(SynonymType.isValidType(type)) {
					String key = null;
					if (jsonObject.has("k")) {
						key = jsonObject.getString("k");
					}
					// && binds tighter than ||, so this passes either a non-blank key of any type
					// or a SET item with any key, including none.
					if (key != null && !key.trim().isEmpty() || type == SynonymType.SET.getId()) {
						// SET items have no key, so only UNI and BI items are checked for a
						// clashing key.
						if (type != SynonymType.SET.getId() && SynonymConfigUtil.isSynonymExists(key, type, synonymDataHolder)) {
							synonymError.add(jsonObject.toString(), new JSONObject()
									.put("k", key)
									.toString()
									, SynonymException.ErrorType.DUPLICATE_KEY);
						} else {
							JSONArray values = jsonObject.getJSONArray("v");
							// Values are trimmed and lowercased into a set, so "Car" and " car"
							// collapse into one value and the counts below are of distinct values.
							Set<String> valueSet = new HashSet<>();
							for (int j = 0; j < values.length(); j++) {
								valueSet.add(values.getString(j).trim().toLowerCase());
							}
							if (!SynonymConfigUtil.isExpansionLimitReached(valueSet.size())) {
								if (type == SynonymType.SET.getId()) {
									// Example: a SET with values ["TV", "tv "] normalizes to one
									// value and is rejected here.
									if (valueSet.size() < 2) {
										synonymError.add(jsonObject.toString(), SynonymException.ErrorType.SYNONYM_SET_SHOULD_HAVE_MIN_TWO_ENTRIES);
									} else {
										addSynonymSetRow(scopeInfo, valueSet, rowList);
									}
								} else {
									addUniBiSynonymRow(scopeInfo, SynonymType.getType(type), key, valueSet, rowList);
									// Recording the key in the holder makes a later item of the
									// same batch with this key fail as a duplicate, although
									// neither is stored yet.
									synonymDataHolder.add(key.trim().toLowerCase(), type);
								}
							} else {
								synonymError.add(jsonObject.toString(), values.toString(), SynonymException.ErrorType.SYNONYM_EXPANSION_LIMIT_REACHED);
							}
						}
					} else {
						synonymError.add(jsonObject.toString(), SynonymException.ErrorType.KEY_NULL_EMPTY);
					}
				} else {
					synonymError.add(jsonObject.toString(), new JSONObject()
							.put("t", type)
							.toString()
							, SynonymException.ErrorType.INVALID_SYNONYM_TYPE);
				}

			}
			// A single error discards every row built so far.
			if (synonymError.containsError()) {
				throw new SynonymException(SynonymException.ErrorType.OPERATION_FAILED, synonymError);
			}
			addSynonymInDB(scopeInfo, rowList);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while loading synonyms {0}", ex);
			throw ex;
		}
	}

	/**
	 * Renames the key of a UNI or BI synonym. The OR criteria loads both the target synonym and
	 * any stored synonym already using the new key, so one query lets getSynonym find the target
	 * and isSynonymExists see a clash. The key is stored trimmed and lowercased, and the scope's
	 * Redis cache is dropped so lookups reload it.
	 */
	@Override
	public void updateSynonymKey(ScopeInfo scopeInfo, long synonymId, String key) throws Exception {
		try {
			long startTime = System.currentTimeMillis();
			if (key == null || key.trim().isEmpty()) {
				throw new SynonymException(SynonymException.ErrorType.KEY_NULL_EMPTY);
			}
			Criteria selectQueryCriteria = new Criteria(new Column("SynonymTable", "SYNONYM_ID"), synonymId, 0);
			selectQueryCriteria = selectQueryCriteria.or(new Criteria(new Column("SynonymUniBiTable", "KEY"), key.trim().toLowerCase(), 0));
			SynonymDataHolder synonymDataHolder = getSynonymDataHolderFromDB(scopeInfo, selectQueryCriteria);
			Synonym synonym = SynonymConfigUtil.getSynonym(synonymId, synonymDataHolder);
			int type = synonym.getType();
			// Only UNI and BI synonyms have a key, so SET synonyms are refused.
			if (type  != SynonymType.UNI.getId() && type != SynonymType.BI.getId()) {
				throw new SynonymException(SynonymException.ErrorType.INVALID_SYNONYM_TYPE_FOR_UPDATE_SYNONYM_KEY);
			}
			if (SynonymConfigUtil.isSynonymExists(key, type, synonymDataHolder)) {
				throw new SynonymException(SynonymException.ErrorType.DUPLICATE_KEY);
			}
			Persistence persistence = getPersistence(scopeInfo.getStoreName());
			UpdateQueryImpl updateQuery = new UpdateQueryImpl("SynonymUniBiTable");
			Criteria criteria = new Criteria(new Column("SynonymUniBiTable", "SYNONYM_ID"), synonymId, 0);
			updateQuery.setCriteria(criteria);
			updateQuery.setUpdateColumn("KEY", key.trim().toLowerCase());
			persistence.update(updateQuery);
			updateSynonymModifiedDetails(persistence, synonymId);
			AccountDictionaryUtil.deleteSynonymDataFromRedis(scopeInfo);
			LOGGER.log(Level.INFO, "Synonym key updated Successfully = Storename: {0} , SynonymId: {1}, Key: {2}, Time taken: {3}", new Object[]{scopeInfo.getStoreName(), synonymId, key, (System.currentTimeMillis() - startTime)});
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while updating Synonym key. Storename: {0} , SynonymId: {1}, Key: {2}, Exception: {3}", new Object[]{scopeInfo.getStoreName(), synonymId, key, ex});
			throw ex;

		}
	}

	/**
	 * Stamps the parent row with the current user's ZUID, or -1 when there is no user, and the
	 * current time. It calls IAMUtil directly, so an override of getCurrentUser affects only rows
	 * created by addAndGetSynonymId.
	 */
	private void updateSynonymModifiedDetails(Persistence persistence, long synonymId) throws Exception {
		User user = IAMUtil.getCurrentUser();
		long zuid = user != null ? user.getZUID() : -1;
		UpdateQueryImpl updateQuery = new UpdateQueryImpl("SynonymTable");
		Criteria criteria = new Criteria(new Column("SynonymTable", "SYNONYM_ID"), synonymId, 0);
		updateQuery.setCriteria(criteria);
		updateQuery.setUpdateColumn("MODIFIED_BY", zuid);
		updateQuery.setUpdateColumn("MODIFIED_TIME", System.currentTimeMillis());
		persistence.update(updateQuery);
	}

	/**
	 * Checks the id exists within this scope before deleting, so an unknown id raises
	 * INVALID_SYNONYM_ID instead of deleting nothing. The delete targets the SynonymTable row by
	 * id.
	 */
	@Override
	public void deleteSynonym(ScopeInfo scopeInfo, long synonymId) throws Exception {
		try {
			long startTime = System.currentTimeMillis();
			SynonymDataHolder synonymDataHolder = getSynonymDataHolderFromDB(scopeInfo, synonymId);
			if (!SynonymConfigUtil.isSynonymExists(synonymId, synonymDataHolder)) {
				throw new SynonymException(SynonymException.ErrorType.INVALID_SYNONYM_ID);
			}
			Persistence persistence = getPersistence(scopeInfo.getStoreName());
			Criteria criteria = new Criteria(new Column("SynonymTable", "SYNONYM_ID"), synonymId, 0);
			persistence.delete(criteria);
			AccountDictionaryUtil.deleteSynonymDataFromRedis(scopeInfo);
			LOGGER.log(Level.INFO, "Synonym deleted Successfully = Storename: {0} , SynonymId: {1}, Time taken: {2}", new Object[]{scopeInfo.getStoreName(), synonymId, (System.currentTimeMillis() - startTime)});
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while deleting Synonym. Storename: {0} , SynonymId: {1}, Exception: {2}", new Object[]{scopeInfo.getStoreName(), synonymId, ex});
			throw ex;

		}
	}

	/**
	 * Appends values to an existing synonym. isDuplicateEntry fills valueSet, and a true result
	 * ends the call with no write and no error. The limit is checked on stored plus new entries,
	 * e.g. 4 stored and 2 new are checked as 6. UNI and BI values go to SynonymUniBiEntryTable as
	 * VALUE, SET values to SynonymSetTable as ENTRY; addSynonymInDB writes them and drops the
	 * cache.
	 */
	@Override
	public void addSynonymEntry(ScopeInfo scopeInfo, long synonymId, String[] values) throws Exception {
		try {
			long startTime = System.currentTimeMillis();
			SynonymDataHolder synonymDataHolder = getSynonymDataHolderFromDB(scopeInfo, synonymId);
			Synonym synonym = SynonymConfigUtil.getSynonym(synonymId, synonymDataHolder);
			Set<String> valueSet = new HashSet<>();
			if (SynonymConfigUtil.isDuplicateEntry(synonym, values, valueSet)) {
				return;
			}
			int expansionSize = synonym.getEntrySize() + valueSet.size();
			if (SynonymConfigUtil.isExpansionLimitReached(expansionSize)) {
				throw new SynonymException(SynonymException.ErrorType.SYNONYM_EXPANSION_LIMIT_REACHED);
			}
			List<Row> rowList = new ArrayList<Row>();
			if (synonym.getType() == SynonymType.UNI.getId() || synonym.getType() == SynonymType.BI.getId()) {
				for (String value : valueSet) {
					Row row = new Row("SynonymUniBiEntryTable");
					row.set("SYNONYM_ID", synonymId);
					row.set("VALUE", value);
					rowList.add(row);
				}
			} else {
				for (String value : valueSet) {
					Row row = new Row("SynonymSetTable");
					row.set("SYNONYM_ID", synonymId);
					row.set("ENTRY", value);
					rowList.add(row);
				}
			}
			addSynonymInDB(scopeInfo, rowList);
			LOGGER.log(Level.INFO, "Synonym entry added Successfully = Storename: {0} , SynonymId: {1}, Value: {2}, Time taken: {3}", new Object[]{scopeInfo.getStoreName(), synonymId, valueSet, (System.currentTimeMillis() - startTime)});
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while adding synonym entry = Storename: {0} , SynonymId: {1}, Value: {2}, Exception: {3}", new Object[]{scopeInfo.getStoreName(), synonymId, Arrays.toString(values), ex});
			throw ex;
		}
	}

	/**
	 * Replaces one entry's value. The entry id must belong to the synonym, and a value
	 * isDuplicateEntry reports as present makes the call return unchanged. The update filters on
	 * both SYNONYM_ID and ENTRY_ID, stores the value trimmed and lowercased, then stamps the
	 * parent's modified details and drops the cache.
	 */
	@Override
	public void updateSynonymEntry(ScopeInfo scopeInfo, long synonymId, long entryId, String value) throws Exception {
		try {
			long startTime = System.currentTimeMillis();
			SynonymDataHolder synonymDataHolder = getSynonymDataHolderFromDB(scopeInfo, synonymId);
			Synonym synonym = SynonymConfigUtil.getSynonym(synonymId, synonymDataHolder);
			Map<Long, SynonymEntry> entryMap = synonym.getEntryIdVsInfoMap();
			if(!entryMap.containsKey(entryId)) {
				throw new SynonymException(SynonymException.ErrorType.INVALID_ENTRY);
			}
			if(SynonymConfigUtil.isDuplicateEntry(synonym, value)) {
				return;
			}
			String tableName, columnToUpdate;
			if (synonym.getType() == SynonymType.UNI.getId() || synonym.getType() == SynonymType.BI.getId()) {
				tableName = "SynonymUniBiEntryTable";
				columnToUpdate = "VALUE";
			} else {
				tableName = "SynonymSetTable";
				columnToUpdate = "ENTRY";
			}
			Persistence persistence = getPersistence(scopeInfo.getStoreName());
			UpdateQueryImpl updateQuery = new UpdateQueryImpl(tableName);
			Criteria criteria = new Criteria(new Column(tableName, "SYNONYM_ID"), synonymId, 0);
			criteria = criteria.and(new Criteria(new Column(tableName, "ENTRY_ID"), entryId, 0));
			updateQuery.setCriteria(criteria);
			updateQuery.setUpdateColumn(columnToUpdate, value.trim().toLowerCase());
			persistence.update(updateQuery);
			updateSynonymModifiedDetails(persistence, synonymId);
			AccountDictionaryUtil.deleteSynonymDataFromRedis(scopeInfo);
			LOGGER.log(Level.INFO, "Synonym entry value updated Successfully = Storename: {0} , SynonymId: {1}, EntryId: {2}, Value: {3}, Time taken: {4}", new Object[]{scopeInfo.getStoreName(), synonymId, entryId, value, (System.currentTimeMillis() - startTime)});
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while updating Synonym entry value. Storename: {0} , SynonymId: {1}, EntryId: {2}, Value: {3}, Exception: {4}", new Object[]{scopeInfo.getStoreName(), synonymId, entryId, value, ex});
			throw ex;
		}
	}

	@Override
	public void deleteSynonymEntry(ScopeInfo scopeInfo, long synonymId, long entryId) throws Exception {
		try {
			long startTime = System.currentTimeMillis();
			SynonymDataHolder synonymDataHolder = getSynonymDataHolderFromDB(scopeInfo, synonymId);
			Synonym synonym = SynonymConfigUtil.getSynonym(synonymId, synonymDataHolder);
			Map<Long, SynonymEntry> entryMap = synonym.getEntryIdVsInfoMap();
			if(!entryMap.containsKey(entryId)) {
				throw new SynonymException(SynonymException.ErrorType.INVALID_ENTRY);
			}
			// Each type keeps a minimum: a UNI or BI synonym must keep one entry and a SET two.
			// Example: a set with three entries can lose one, but a set with two is refused with
			// SYNONYM_SET_SHOULD_HAVE_MIN_TWO_ENTRIES.
			String tableName;
			if (synonym.getType() == SynonymType.UNI.getId() || synonym.getType() == SynonymType.BI.getId()) {
				if(entryMap.size() == 1) {
					throw new SynonymException(SynonymException.ErrorType.SYNONYM_SHOULD_HAVE_MIN_ONE_ENTRY);
				}
				tableName = "SynonymUniBiEntryTable";
			} else {
				if(entryMap.size() == 2) {
					throw new SynonymException(SynonymException.ErrorType.SYNONYM_SET_SHOULD_HAVE_MIN_TWO_ENTRIES);
				}
				tableName = "SynonymSetTable";
			}
			Persistence persistence = getPersistence(scopeInfo.getStoreName());
			Criteria criteria = new Criteria(new Column(tableName, "SYNONYM_ID"), synonymId, 0);
			criteria = criteria.and(new Column(tableName, "ENTRY_ID"),entryId , 0);
			persistence.delete(criteria);
			updateSynonymModifiedDetails(persistence, synonymId);
			AccountDictionaryUtil.deleteSynonymDataFromRedis(scopeInfo);
			LOGGER.log(Level.INFO, "Synonym entry deleted Successfully = Storename: {0} , SynonymId: {1}, EntryId: {2}, Time taken: {3}", new Object[]{scopeInfo.getStoreName(), synonymId, entryId, (System.currentTimeMillis() - startTime)});
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while deleting Synonym entry value. Storename: {0} , SynonymId: {1}, EntryId: {2}, Exception: {3}", new Object[]{scopeInfo.getStoreName(), synonymId, entryId, ex});
			throw ex;
		}
	}

	/**
	 * Replaces a synonym's key and values from the first item of the array; later items are not
	 * read. The item's type must equal the stored type. Changes are queued as update or delete
	 * queries plus new rows and run only if the item raised no error. If "t" is not a valid type,
	 * no error is recorded and nothing is queued, so only the cache is dropped.
	 */
	@Override
	public void updateSynonym(ScopeInfo scopeInfo, long synonymId, JSONArray jsonArray) throws Exception {
		long startTime = System.currentTimeMillis();
		try {
			SynonymError synonymError = new SynonymError();
			String[] synonymKeys = SynonymConfigUtil.getSynonymKeys(jsonArray);
			Criteria criteria = null;
			// Unlike add(), an empty key array also leaves the criteria null, which loads every
			// synonym in the scope.
			if (synonymKeys != null && synonymKeys.length > 0) {
				criteria = new Criteria(new Column("SynonymUniBiTable", "KEY"), synonymKeys, 8);
			}
			SynonymDataHolder synonymDataHolder = getSynonymDataHolderFromDB(scopeInfo, criteria);
			List<Row> rowList = new ArrayList<>();
			List updateQueries = new ArrayList<>();
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			int type = Integer.valueOf(jsonObject.get("t") + "");
			if(SynonymType.isValidType(type)) {
				String key = null;
				if (jsonObject.has("k")) {
					key = jsonObject.getString("k");
				}
				Map<Long, Synonym> synonymIdVsInfoMap = synonymDataHolder.getSynonymIdVsInfoMap();
				if (!synonymIdVsInfoMap.containsKey(synonymId)) {
					synonymError.add(jsonObject.toString(), new JSONObject()
								.put("t", type)
								.toString()
								, SynonymException.ErrorType.INVALID_SYNONYM_ID);
				} else {
					Synonym synonym = synonymIdVsInfoMap.get(synonymId);
					int synonymType = synonym.getType();
					if (synonymType != type) {
						synonymError.add(jsonObject.toString(), new JSONObject()
								.put("t", type)
								.toString()
								, SynonymException.ErrorType.INVALID_SYNONYM_TYPE);
					} else {
						JSONArray values = jsonObject.getJSONArray("v");
						Set<String> valueSet = new HashSet<>();
						for (int j = 0; j < values.length(); j++) {
							valueSet.add(values.getString(j).trim().toLowerCase());
						}
						if (SynonymConfigUtil.isExpansionLimitReached(valueSet.size())) {
							synonymError.add(jsonObject.toString(), values.toString(), SynonymException.ErrorType.SYNONYM_EXPANSION_LIMIT_REACHED);
						} else {
							Map<Long, SynonymEntry> entryIdVsInfoMap = synonym.getEntryIdVsInfoMap();
							if (synonymType == SynonymType.UNI.getId() || synonymType == SynonymType.BI.getId()) {
								// Every UNI or BI entry row carries its synonym's key from the
								// join, so the first entry gives the stored key. The key update is
								// queued only when the trimmed, lowercased key differs from it.
								String keyInDB = entryIdVsInfoMap.values().iterator().next().getKey();
								if (key == null || key.trim().isEmpty()) {
									synonymError.add(jsonObject.toString(), SynonymException.ErrorType.KEY_NULL_EMPTY);
								} else if (!keyInDB.equals(key.trim().toLowerCase())) {
									if (SynonymConfigUtil.isSynonymExists(key.trim().toLowerCase(), type, synonymDataHolder)) {
										synonymError.add(jsonObject.toString(), new JSONObject()
												.put("k", key)
												.toString()
												, SynonymException.ErrorType.DUPLICATE_KEY);
									} else {
										UpdateQuery updateQuery = new UpdateQueryImpl("SynonymUniBiTable");
										updateQuery.setUpdateColumn("KEY", key.trim().toLowerCase());
										updateQuery.setCriteria(new Criteria(new Column("SynonymUniBiTable", "SYNONYM_ID"), synonymId, 0));
										updateQueries.add(updateQuery);
									}
								}
							}
							String tableName = null, valueCol = null, entryCol = null;
							if (synonymType == SynonymType.UNI.getId() || synonymType == SynonymType.BI.getId()) {
								tableName = "SynonymUniBiEntryTable";
								valueCol = "VALUE";
								entryCol = "ENTRY_ID";
							} else {
								tableName = "SynonymSetTable";
								valueCol = "ENTRY";
								entryCol = "ENTRY_ID";
							}
							// Same distinct count: stored entries whose value is missing from the
							// new set are rewritten in place with the leftover new values.
							// Example: stored {a, b, c}, new {a, c, d}: b mismatches, a and c
							// match and are removed from the set, leaving {d}, so b's entry is
							// updated to d.
							if (valueSet.size() == entryIdVsInfoMap.size()) {
								List<Long> mismatchEntries = new ArrayList<>();
								Set<String> macthedSynonymEntries = new HashSet<>();
								for (long entryId : entryIdVsInfoMap.keySet()) {
									SynonymEntry synonymEntry = entryIdVsInfoMap.get(entryId);
									if (!valueSet.contains(synonymEntry.getValue())) {
										mismatchEntries.add(entryId);
									} else {
										macthedSynonymEntries.add(synonymEntry.getValue());
									}
								}
								valueSet.removeAll(macthedSynonymEntries);
								Iterator<String> iterator = valueSet.iterator();
								for (int i = 0; i<mismatchEntries.size() && iterator.hasNext(); i++) {
									UpdateQuery updateQuery = new UpdateQueryImpl(tableName);
									updateQuery.setCriteria(new Criteria(new Column(tableName, entryCol), mismatchEntries.get(i), 0));
									updateQuery.setUpdateColumn(valueCol, iterator.next());
									updateQueries.add(updateQuery);
								}
							} else {
								// Different counts: stale entries are deleted and unmatched new
								// values inserted. Example: stored {a, b}, new {a, c, d}: b's
								// entry is deleted, rows for c and d are added, and a keeps its
								// entry id.
								List<Long> mismatchEntries = new ArrayList<>();
								for (long entryId : entryIdVsInfoMap.keySet()) {
									SynonymEntry synonymEntry = entryIdVsInfoMap.get(entryId);
									if (!valueSet.contains(synonymEntry.getValue())) {
										mismatchEntries.add(entryId);
									} else {
										valueSet.remove(synonymEntry.getValue());
									}
								}
								if (mismatchEntries.size() > 0) {
									DeleteQuery deleteQuery = new DeleteQueryImpl(tableName);
									deleteQuery.setCriteria(new Criteria(new Column(tableName, entryCol), mismatchEntries.toArray(new Long[mismatchEntries.size()]), 8));
									updateQueries.add(deleteQuery);
								}
								if (valueSet.size() > 0) {
									if (synonymType == SynonymType.UNI.getId() || synonymType == SynonymType.BI.getId()) {
										for (String value : valueSet) {
											Row row = new Row("SynonymUniBiEntryTable");
											row.set("SYNONYM_ID", synonymId);
											row.set("VALUE", value);
											rowList.add(row);
										}
									} else {
										for (String value : valueSet) {
											Row row = new Row("SynonymSetTable");
											row.set("SYNONYM_ID", synonymId);
											row.set("ENTRY", value);
											rowList.add(row);
										}
									}
								}
							}
						}
					}
				}
			}
			if (synonymError.containsError()) {
				throw new SynonymException(SynonymException.ErrorType.OPERATION_FAILED, synonymError);
			}
			// The queue mixes UpdateQuery and DeleteQuery objects and runs them in queue order, so
			// a key update runs before entry changes. This Persistence is looked up without the
			// store name that getPersistence passes. Modified details are stamped only when at
			// least one update ran; a delete-only change leaves them as they were.
			if (updateQueries.size() > 0) {
				Persistence purePersistenceLite = (Persistence) BeanUtil.lookup("Persistence");
				boolean isUpdated = false;
				for (int i = 0; i < updateQueries.size(); i++) {
					Object query = updateQueries.get(i);
					if (query instanceof UpdateQueryImpl) {
						purePersistenceLite.update((UpdateQuery) query);
						isUpdated = true;
					} else {
						purePersistenceLite.delete((DeleteQuery) query);
					}
				}
				if (isUpdated) {
					updateSynonymModifiedDetails(purePersistenceLite, synonymId);
				}
			}
			// New entry rows are written after the queued queries; addSynonymInDB drops the cache
			// too, and the call below drops it for the update-only path.
			if (rowList.size() > 0) {
				addSynonymInDB(scopeInfo, rowList);
			}
			AccountDictionaryUtil.deleteSynonymDataFromRedis(scopeInfo);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while updating Synonym. Exception: {0}", ex);
			throw ex;

		}
		LOGGER.log(Level.INFO, "Synonyms updated Successfully = Storename : {0} ,  Time taken: {1}", new Object[]{scopeInfo, System.currentTimeMillis() - startTime});
	}

	/**
	 * Returns one page of synonyms in two queries: the first pages over SynonymTable ids, the
	 * second loads full details for just those ids on the same connection. Limits above 100 are
	 * rejected.
	 */
	@Override
	public SynonymDataHolder getSynonymData(ScopeInfo scopeInfo, int type, int start, int limit) throws Exception {
		Connection connection = null;
		DataSet dataSet = null;
		try {
			if (limit > 100) {
				throw new SynonymException(SynonymException.ErrorType.SYNONYM_INVALID_LIMIT_EXCEPTION);
			}
			RelationalAPI api = RelationalAPI.getInstance();
			connection = api.getConnection();
			List<Long> synonymIdList = new ArrayList<>();
			SelectQuery mainSelectQuery = new SelectQueryImpl(Table.getTable("SynonymTable"));
			mainSelectQuery.addSelectColumn(Column.getColumn("SynonymTable", "*"));
			// One extra row is requested to detect a further page. Example: limit 10 reads up to
			// 11 ids; if 11 arrive, the eleventh is dropped and hasMore is set.
			mainSelectQuery.setRange(new Range(start, limit + 1));
			// Sorting by SYNONYM_ID keeps page boundaries stable between calls.
			mainSelectQuery.addSortColumn(new SortColumn("SynonymTable", "SYNONYM_ID", true));
			Criteria scopeCriteria = SearchGridUtil.getScopeCriteria("SynonymTable", "SYNONYM_ID");
			// A type that SynonymType does not accept means no type filter, so all types are
			// listed.
			if(SynonymType.isValidType(type)) {
				Criteria typeCriteria = new Criteria(new Column("SynonymTable", "SYNONYM_TYPE"), type, 0);
				scopeCriteria = typeCriteria.and(scopeCriteria);
			}
			mainSelectQuery.setCriteria(scopeCriteria);
			mainSelectQuery = scopeSelectQuery(scopeInfo, mainSelectQuery);
			dataSet = api.executeQuery(mainSelectQuery, connection);
			while (dataSet.next()) {
				long synonymId = ((Long) dataSet.getValue("SYNONYM_ID")).longValue();
				synonymIdList.add(synonymId);
			}
			int dsSize = synonymIdList.size();
			// With no ids a fresh holder is returned, so hasMoreSynonym keeps its default.
			if(dsSize == 0) {
	                      return new SynonymDataHolder();
	                }
			boolean hasMore = false;
			if (dsSize > limit) {
				// limit is an int, so this calls List.remove(int) and drops the element at index
				// limit, the extra row, not a value equal to limit.
				synonymIdList.remove(limit);
				hasMore = true;
			}
			Criteria criteria = new Criteria(new Column("SynonymTable", "SYNONYM_ID"), synonymIdList.toArray(new Long[0]), 8);
			SynonymDataHolder synonymDataHolder = getSynonymDataHolder(connection, api, criteria, scopeInfo);
			synonymDataHolder.setHasMoreSynonym(hasMore);
			return synonymDataHolder;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while retrieving Synonym. Exception: {0}", ex);
			throw ex;

		} finally {
			closeDataSet(dataSet);
			closeConnection(connection);
		}
	}

	/**
	 * Fills synonymData with synonyms for each token, where a token is a '|'-joined sequence of
	 * terms. Stores with the trie flag use a cached dictionary; others resolve token windows from
	 * a Redis hash and fall back to the database.
	 */
	@Override
	public void populateInternalSynonymData(ScopeInfo scopeInfo, String[] tokens, SynonymData synonymData) throws Exception {
		try {
                        String storeName = scopeInfo.getStoreName();
			long startTime = System.currentTimeMillis();
			boolean isTrieEnabledAccount = SearchGridUtil.isTrieEnabledSynonymAccount(storeName);
			SynonymDataHolder synonymDataHolder = null;
			if (isTrieEnabledAccount) {
				DictionaryObject dictionary = null;
				dictionary = AccountDictionaryUtil.getDictionaryFromCache(scopeInfo);
				// If a cached dictionary exists but reports an unsuccessful load, neither branch
				// runs and this call adds no synonyms.
				if (dictionary != null && dictionary.isDataLoadSuccessful()) {
					CommonSynonymSearchUtil.loadDataFromTrie(dictionary, tokens, synonymData);
					return;
				} else if (dictionary == null) {
					// On a cache miss the whole scope is loaded, used at once and then cached, so
					// later calls take the branch above.
					synonymDataHolder = getSynonymDataHolderFromDB(scopeInfo);
					dictionary = synonymDataHolder.getDictionary();
					CommonSynonymSearchUtil.loadDataFromTrie(dictionary, tokens, synonymData);
					AccountDictionaryUtil.addDictionaryInCache(scopeInfo, dictionary);
				}
			} else {
				// Holds, per token, the token itself followed by shorter contiguous windows; index
				// i keeps each list aligned with its token.
				List<List<String>> multiQryTokCombos = getInputQueryStringAsList(tokens);
				int i = 0;
				for (List<String> singleQryTokCombos : multiQryTokCombos) {
					// The result is read by each window's position, so it has to line up with
					// singleQryTokCombos; a null result is handled as a cache miss.
					List<String> redisData = RedisAPI.checkKeysAndGetHashMapData("synonym_pool", getRedisKey(scopeInfo), singleQryTokCombos);
					String originalTerm = tokens[i];
					String[] inputStringAsArray = originalTerm.split("\\|");
					// Maps each term to every position it holds in the token. Example: "a|b|a"
					// gives a -> [0, 2] and b -> [1]; getStartAndEndPosMap uses this to place a
					// match.
					Map<String, List<Integer>> termsVsIndexes = new HashMap<>();
					int j = 0;
					for (String term : inputStringAsArray) {
						List<Integer> termIndexes;
						if (!termsVsIndexes.containsKey(term)) {
							termIndexes = new ArrayList<>();
						} else {
							termIndexes = termsVsIndexes.get(term);
						}
						if (!termIndexes.contains(j)) {
							termIndexes.add(j);
						}
						termsVsIndexes.put(term, termIndexes);
						j++;
					}
					// These two values carry across the windows of one token: the longest accepted
					// match length and the positions already covered; checkRangeAndAddSynonym
					// reads and replaces them.
					int existingMatchingTermLen = 0;
					Set<Integer> addedSynonymsIndexes = new HashSet<>();
					if (redisData != null) {
						for (int k = 0; k < singleQryTokCombos.size(); k++) {
							String matchingTerm = singleQryTokCombos.get(k);
							String matchingTermSynonym = null;
							// indexOf returns the first equal window, so repeated windows such as
							// two "a" entries read the same Redis value.
							int matchingTermSynonymIndex = singleQryTokCombos.indexOf(matchingTerm);
							matchingTermSynonym = redisData.get(matchingTermSynonymIndex);
							if (matchingTermSynonym != null) {
								Map<Set<Integer>, Integer> synIndexesVsMatchingTermLen = checkRangeAndAddSynonym(originalTerm, matchingTerm, matchingTermSynonym, termsVsIndexes, addedSynonymsIndexes, existingMatchingTermLen, synonymData);
								Iterator<Set<Integer>> iterator = synIndexesVsMatchingTermLen.keySet().iterator();
								// The returned map has at most one entry; when it is empty the
								// previous length and positions are kept.
								while (iterator.hasNext()) {
									addedSynonymsIndexes = iterator.next();
									existingMatchingTermLen = synIndexesVsMatchingTermLen.get(addedSynonymsIndexes);
								}
							}
						}
					} else {
						// The database holder is loaded at most once per call and reused for later
						// tokens.
						if (synonymDataHolder == null) {
							synonymDataHolder = getSynonymDataHolderFromDB(scopeInfo);
						}
						Map<String, String> keyVsValuePairs = synonymDataHolder.getKeyValueCachePairs();
						if (keyVsValuePairs.size() > 0) {
							// The scope's full key/value map is written back to Redis with the
							// cache validity constant, then the windows are answered from the
							// local map.
							RedisThread.putHashMapData("synonym_pool", getRedisKey(scopeInfo), keyVsValuePairs, SearchGridConstants.cacheValidityTime_7Days);
							for (String matchingTerm : singleQryTokCombos) {
								String matchingTermSynonym = keyVsValuePairs.get(matchingTerm);
								if (matchingTermSynonym != null) {
									Map<Set<Integer>, Integer> synIndexesVsMatchingTermLen = checkRangeAndAddSynonym(originalTerm, matchingTerm, matchingTermSynonym, termsVsIndexes, addedSynonymsIndexes, existingMatchingTermLen, synonymData);
									Iterator<Set<Integer>> iterator = synIndexesVsMatchingTermLen.keySet().iterator();
									while (iterator.hasNext()) {
										addedSynonymsIndexes = iterator.next();
										existingMatchingTermLen = synIndexesVsMatchingTermLen.get(addedSynonymsIndexes);
									}
								}
							}
						}
					}
					i++;
				}
			}
			LOGGER.log(Level.INFO, "Synonym tokens computed Successfully = Storename: {0} , Time taken: {1}", new Object[]{storeName, (System.currentTimeMillis() - startTime)});
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while computing Synonym tokens. Storename: {0} , Exception: {1}", new Object[]{scopeInfo.getStoreName(), ex});
			throw ex;

		}
	}

	/**
	 * Lists every synonym id under the scope criteria for the named store, without paging and
	 * without scopeSelectQuery.
	 */
	@Override
	public List<Long> getSynonymIdsInternal(String storeName) throws Exception {
		List<Long> synomymIds = new ArrayList<>();
		try {
			SelectQuery mainSelectQuery = new SelectQueryImpl(Table.getTable("SynonymTable"));
			mainSelectQuery.addSelectColumn(Column.getColumn("SynonymTable", "*"));
			Criteria scopeCriteria = SearchGridUtil.getScopeCriteria("SynonymTable", "SYNONYM_ID");
			mainSelectQuery.setCriteria(scopeCriteria);
			DataObject dataObject = getPersistence(storeName).get(mainSelectQuery);
			Iterator rows = dataObject.getRows("SynonymTable");
			while(rows.hasNext()) {
				Row row = (Row)rows.next();
				synomymIds.add((Long)row.get("SYNONYM_ID"));
			}
			return synomymIds;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * For each token, lists the whole token, then every contiguous window of its '|'-separated
	 * terms, longest first and left to right. Example: "a|b|c" gives a|b|c, a|b, b|c, a, b, c.
	 * Pass i yields windows of length n-i at i+1 start positions.
	 */
	public List<List<String>> getInputQueryStringAsList(String[] tokens) {
		List<List<String>> tokenCombinations = new ArrayList<>();
		// Caps the windows added after the whole token, 99 unless configured; once the count
		// reaches the cap, each later pass breaks at its first window, so no more are added.
		long maxCount = Long.parseLong(SearchGridUtil.getConfValue("maximum-synonym-token-combination-count", "99"));
		for (String input : tokens) {
			List<String> inputList = new ArrayList<>();
			inputList.add(input);
			String[] inputArray = input.split("\\|");
			List<String> tokenCombinationsList = new ArrayList<>(inputList);
			int maxCombinationCount = 0;
			for (int i = 1; i < inputArray.length; i++) {
				int startPos = 0;
				int end = inputArray.length - 1 - i;
				for (int k = 0; k < i + 1; k++) {
					if (end - startPos + 1 == inputArray.length - i) {
						StringBuilder combination = null;
						for (int j = startPos; j <= end; j++) {
							if (combination == null) {
								combination = new StringBuilder(inputArray[j]);
							} else {
								combination.append("|").append(inputArray[j]);
							}
						}
						if (maxCombinationCount == maxCount) {
							break;
						}
						if (combination != null) {
							tokenCombinationsList.add(combination.toString());
						}
						maxCombinationCount++;
					}
					startPos++;
					end++;
				}
			}
			tokenCombinations.add(tokenCombinationsList);
		}
		return tokenCombinations;
	}

	/**
	 * Places a match of matchingTermLength terms by trying each position of its last term and
	 * taking the first where its first term sits matchingTermLength-1 earlier; inner terms are not
	 * compared. Example: a -> [0, 2], c -> [3] and match "a|c" give end 3, start 2. When no
	 * position fits, the map is returned empty.
	 */
	public Map<String, Integer> getStartAndEndPosMap(String startTerm, String endTerm, int matchingTermLength, Map<String, List<Integer>> termsVsIndexes) {
		Map<String, Integer> startAndEndPosMap = new HashMap<>();
		List<Integer> startTermIndexes = termsVsIndexes.get(startTerm);
		List<Integer> endTermIndexes = termsVsIndexes.get(endTerm);
		for (int k = 0; k < endTermIndexes.size(); k++) {
			int endPos = endTermIndexes.get(k);
			int startPos = endPos - (matchingTermLength - 1);
			if (startTermIndexes.contains(startPos)) {
				startAndEndPosMap.put("start", startPos);
				startAndEndPosMap.put("end", endPos);
				break;
			}
		}
		return startAndEndPosMap;
	}

	/**
	 * Adds a synonym only if the match is at least as long as the longest accepted for this token,
	 * or its start or end is not yet covered. Since windows arrive longest first, shorter matches
	 * inside a longer one are skipped. Example: in "new|york|city", after "new|york" covers {0, 1}
	 * with length 2, "york" is skipped but "city" at 2 is added. Returns the updated position set
	 * mapped to the new length, or an empty map when nothing was added.
	 */
	public Map<Set<Integer>, Integer> checkRangeAndAddSynonym(String originalTerm, String matchingTerm, String matchingTermSynonym, Map<String, List<Integer>> termsVsIndexes, Set<Integer> addedSynonymsIndexes, int existingMatchingTermLen, SynonymData synonymData) {
		Map<Set<Integer>, Integer> synIndexesVsMatchingTermLen = new HashMap<>();
		String[] matchingTermSplitArray = matchingTerm.split("\\|");
		int currentMatchingTermLen = matchingTermSplitArray.length;
		String startOfMatchingTerm = matchingTermSplitArray[0];
		String endOfMatchingTerm = matchingTermSplitArray[matchingTermSplitArray.length - 1];
		Map<String, Integer> startAndEndPosMap = getStartAndEndPosMap(startOfMatchingTerm, endOfMatchingTerm, currentMatchingTermLen, termsVsIndexes);
		int startPos = startAndEndPosMap.get("start");
		int endPos = startAndEndPosMap.get("end");
		if ((currentMatchingTermLen >= existingMatchingTermLen) || (addedSynonymsIndexes != null && (!addedSynonymsIndexes.contains(startPos) || !addedSynonymsIndexes.contains(endPos)))) {
			CommonSynonymSearchUtil.addSynonymResult(originalTerm, matchingTerm, matchingTermSynonym, startPos, endPos, synonymData);
			if (currentMatchingTermLen > existingMatchingTermLen) {
				existingMatchingTermLen = currentMatchingTermLen;
			}
			for (int i = startPos; i <= endPos; i++) {
				// This changes the caller's set in place.
				addedSynonymsIndexes.add(i);
			}
			synIndexesVsMatchingTermLen.put(addedSynonymsIndexes, existingMatchingTermLen);
		}
		return synIndexesVsMatchingTermLen;
	}

	/**
	 * Reads and refills both address the scope's synonym map with this key together with
	 * "synonym_pool".
	 */
	private String getRedisKey(ScopeInfo scopeInfo) {
		return "kv_" + scopeInfo.getCacheKey();
	}

	/**
	 * Adds the parent SynonymTable row first and returns its SYNONYM_ID, which on an unsaved row
	 * is a UniqueValueHolder rather than a number; child rows store that holder so they link to
	 * the parent when the DataObject is added. A scope row from getScopeRow, if any, follows the
	 * parent.
	 */
	private UniqueValueHolder addAndGetSynonymId(ScopeInfo scopeInfo, SynonymType type, List<Row> rowList) throws Exception {
		User user = getCurrentUser();
		long zuid = user != null ? user.getZUID() : -1L;
		long createdTime = System.currentTimeMillis();
		Row row = new Row("SynonymTable");
		row.set("SYNONYM_TYPE", type.getId());
		row.set("CREATED_BY", zuid);
		row.set("MODIFIED_BY", zuid);
		row.set("CREATED_TIME", createdTime);
		row.set("MODIFIED_TIME", createdTime);
		rowList.add(row);
		UniqueValueHolder synonymId = (UniqueValueHolder) row.get("SYNONYM_ID");
                Row scopeRow = getScopeRow(synonymId, scopeInfo);
                if (scopeRow != null) {
                        rowList.add(scopeRow);
                }
		return synonymId;
	}

	/**
	 * Overridable source of the creating user; a null user is stored as -1.
	 */
	protected User getCurrentUser() throws Exception {
		return IAMUtil.getCurrentUser();
	}

	/**
	 * Builds the key row and one entry row per value, all pointing at the new parent's id holder;
	 * the key is trimmed and lowercased here, while add() has already normalized the values.
	 */
	private void addUniBiSynonymRow(ScopeInfo scopeInfo, SynonymType type, String key, Set<String> values, List<Row> rowList) throws Exception {
		UniqueValueHolder synonymId = addAndGetSynonymId(scopeInfo, type, rowList);
		Row uniBiSynonymRow = new Row("SynonymUniBiTable");
		uniBiSynonymRow.set("SYNONYM_ID", synonymId);
		uniBiSynonymRow.set("KEY", key.trim().toLowerCase());
		rowList.add(uniBiSynonymRow);
		for (String value : values) {
			Row uniBiSynonymEntryRow = new Row("SynonymUniBiEntryTable");
			uniBiSynonymEntryRow.set("SYNONYM_ID", synonymId);
			uniBiSynonymEntryRow.set("VALUE", value);
			rowList.add(uniBiSynonymEntryRow);
		}
	}

	/**
	 * SET synonyms get no key row, only one SynonymSetTable row per entry.
	 */
	private void addSynonymSetRow(ScopeInfo scopeInfo, Set<String> entries, List<Row> rowList) throws Exception {
		UniqueValueHolder synonymId = addAndGetSynonymId(scopeInfo, SynonymType.SET, rowList);
		for (String value : entries) {
			Row synonymSetEntryRow = new Row("SynonymSetTable");
			synonymSetEntryRow.set("SYNONYM_ID", synonymId);
			synonymSetEntryRow.set("ENTRY", value);
			rowList.add(synonymSetEntryRow);
		}
	}

        /**
         * Persistence bean bound to the given store name.
         */
        private Persistence getPersistence(String storeName) throws Exception {
                return (Persistence) BeanUtil.lookup("Persistence", storeName);
        }

	/**
	 * Writes all rows in one DataObject through a single add call, so parents and children go in
	 * together; the scope's Redis cache is dropped after the write.
	 */
	private void addSynonymInDB(ScopeInfo scopeInfo, List<Row> rowList) throws Exception {
                String storeName = scopeInfo.getStoreName();
		Persistence persistence = getPersistence(storeName);
		DataObject dataObject = persistence.constructDataObject();
		for (Row row : rowList) {
			dataObject.addRow(row);
		}
		persistence.add(dataObject);
		AccountDictionaryUtil.deleteSynonymDataFromRedis(scopeInfo);
	}

	private SynonymDataHolder getSynonymDataHolderFromDB(ScopeInfo scopeInfo, long synonymId) throws Exception {
		Criteria criteria = new Criteria(new Column("SynonymTable", "SYNONYM_ID"), synonymId, 0);
		return getSynonymDataHolderFromDB(scopeInfo, criteria);
	}

	/**
	 * Null criteria means every synonym in the scope.
	 */
	private SynonymDataHolder getSynonymDataHolderFromDB(ScopeInfo scopeInfo) throws Exception {
		return getSynonymDataHolderFromDB(scopeInfo, null);
	}

	/**
	 * Opens and closes its own connection; getSynonymData instead passes its connection straight
	 * to getSynonymDataHolder.
	 */
	private SynonymDataHolder getSynonymDataHolderFromDB(ScopeInfo scopeInfo, Criteria criteria) throws Exception {
		Connection connection = null;
		try {
			RelationalAPI api = RelationalAPI.getInstance();
			connection = api.getConnection();
			return getSynonymDataHolder(connection, api, criteria, scopeInfo);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while retrieving Synonym. Exception: {0}", ex);
			throw ex;

		} finally {
			closeConnection(connection);
		}
	}

	/**
	 * Runs one joined query over the parent and all three child tables and adds each result row,
	 * one entry, to a holder grouped by synonym id. The caller's criteria is ANDed with the scope
	 * criteria and passed through scopeSelectQuery. Only the data set is closed here; the
	 * connection belongs to the caller.
	 */
	private SynonymDataHolder getSynonymDataHolder(Connection connection, RelationalAPI api, Criteria criteria, ScopeInfo scopeInfo) throws Exception {
		DataSet dataSet = null;
		try {
			long startTime = System.currentTimeMillis();
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SynonymTable"));
			selectQuery.addSelectColumn(Column.getColumn("SynonymTable", "*"));
			selectQuery.addSelectColumn(Column.getColumn("SynonymUniBiTable", "*"));
			selectQuery.addSelectColumn(Column.getColumn("SynonymUniBiEntryTable", "*"));
			selectQuery.addSelectColumn(Column.getColumn("SynonymSetTable", "*"));
			// Both entry tables have ENTRY_ID, so each is also selected under its own alias and
			// read below as E1 or E2.
			selectQuery.addSelectColumn(Column.getColumn("SynonymSetTable", "ENTRY_ID", "E2"));
			selectQuery.addSelectColumn(Column.getColumn("SynonymUniBiEntryTable", "ENTRY_ID", "E1"));
			Join SynonymWithUniBiJoin = new Join("SynonymTable", "SynonymUniBiTable", new String[]{"SYNONYM_ID"}, new String[]{"SYNONYM_ID"}, 1);
			Join uniBiParentChildJoin = new Join("SynonymUniBiTable", "SynonymUniBiEntryTable", new String[]{"SYNONYM_ID"}, new String[]{"SYNONYM_ID"}, 1);
			Join SynonymWithSetJoin = new Join("SynonymTable", "SynonymSetTable", new String[]{"SYNONYM_ID"}, new String[]{"SYNONYM_ID"}, 1);
			selectQuery.addJoin(SynonymWithUniBiJoin);
			selectQuery.addJoin(uniBiParentChildJoin);
			selectQuery.addJoin(SynonymWithSetJoin);
			Criteria scopeCriteria = SearchGridUtil.getScopeCriteria("SynonymTable", "SYNONYM_ID");
			if (criteria != null) {
				scopeCriteria = criteria.and(scopeCriteria);
			}
			selectQuery.setCriteria(scopeCriteria);
			selectQuery = scopeSelectQuery(scopeInfo, selectQuery);
			dataSet = api.executeQuery(selectQuery, connection);
			LOGGER.log(Level.INFO, " == Time taken for query execution ==  {0}", System.currentTimeMillis() - startTime);
			SynonymDataHolder synonymDataHolder = new SynonymDataHolder();
			while (dataSet.next()) {
				long synonymId = ((Long) dataSet.getValue("SYNONYM_ID")).longValue();
				int type = ((Integer) dataSet.getValue("SYNONYM_TYPE")).intValue();
				long createdTime = ((Long) dataSet.getValue("CREATED_TIME")).longValue();
				long modifiedTime = ((Long) dataSet.getValue("MODIFIED_TIME")).longValue();
				long createdBy = ((Long) dataSet.getValue("CREATED_BY")).longValue();
				long modifiedBy = ((Long) dataSet.getValue("MODIFIED_BY")).longValue();
				long entryId;
				SynonymEntry entry;
				// SET rows carry the set entry and E2; UNI and BI rows carry the key, the value
				// and E1.
				if (type == SynonymType.SET.getId()) {
					String synonymSetEntry = (String) dataSet.getValue("ENTRY");
					entryId = ((Long) dataSet.getValue("E2")).longValue();
					entry = new SynonymEntry(synonymSetEntry);
				} else {
					entryId = ((Long) dataSet.getValue("E1")).longValue();
					String key = (String) dataSet.getValue("KEY");
					String uniBiEntry = (String) dataSet.getValue("VALUE");
					entry = new SynonymEntry(key, uniBiEntry);
				}
				synonymDataHolder.add(synonymId, type, entryId, entry, createdBy, modifiedBy, createdTime, modifiedTime);
			}
			LOGGER.log(Level.INFO, "Synonym data retrieved from DB Successfully = Time taken: {0}", new Object[]{System.currentTimeMillis() - startTime});
			return synonymDataHolder;
		} finally {
			closeDataSet(dataSet);
		}
	}

	/**
	 * Close failures are logged, not thrown, so cleanup in a finally block cannot replace the
	 * exception already in flight.
	 */
	private void closeConnection(Connection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while closing connection {0}", e);
			}
		}
	}

	private void closeDataSet(DataSet dataSet) {
		if (dataSet != null) {
			try {
				dataSet.close();
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while closing dataset {0}", e);
			}
		}
	}

	/**
	 * Hook that returns the query unchanged here; an override can add scope conditions to every
	 * synonym read.
	 */
	protected SelectQuery scopeSelectQuery(ScopeInfo scopeInfo, SelectQuery selectQuery) {
		return selectQuery;
	}

	/**
	 * Hook that adds no scope row here; a non-null row from an override is stored with each new
	 * parent row.
	 */
	protected Row getScopeRow(Object synonymId, ScopeInfo scopeInfo) throws Exception {
		return null;
	}
}
