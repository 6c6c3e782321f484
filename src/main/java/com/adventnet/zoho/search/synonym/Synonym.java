/*
 * Holds one synonym's id, type, audit fields and its entries keyed by entry id, and renders them
 * as JSON.
 */
package com.adventnet.zoho.search.synonym;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Synonym {

	private int type;
	private long synonymId;
	protected long createdTime;
	protected long modifiedTime;
	protected long createdBy;
	protected long modifiedBy;
	Map<Long, SynonymEntry> entryIdVsInfoMap = new HashMap<>();


	public Synonym( Synonym synonym ) {
		this.type = synonym.type;
		this.synonymId = synonym.synonymId;
		this.createdBy = synonym.createdBy;
		this.modifiedBy = synonym.modifiedBy;
		this.createdTime = synonym.createdTime;
		this.modifiedTime = synonym.modifiedTime;
		// The copy shares the same entry map as the original, so adding an entry through either
		// object changes both.
		this.entryIdVsInfoMap = synonym.entryIdVsInfoMap;
	}

	/**
	 * Starts with an empty entry map. Entries are added afterwards with addEntry, where a repeated
	 * entry id replaces the earlier entry.
	 */
	public Synonym( long synonymId, int type, long createdBy, long modifiedBy, long createdTime, long modifiedTime ) {
		this.type = type;
		this.synonymId = synonymId;
		this.createdBy = createdBy;
		this.modifiedBy = modifiedBy;
		this.createdTime = createdTime;
		this.modifiedTime = modifiedTime;
	}	

	public void addEntry( long entryId, SynonymEntry synonymEntry ) {
		entryIdVsInfoMap.put(entryId, synonymEntry);
	}

	public int getType() {
		return type;
	}

	public long getSynonymId() {
		return synonymId;
	}

	public Map<Long, SynonymEntry> getEntryIdVsInfoMap() {
		return entryIdVsInfoMap;
	}

	public int getEntrySize() {
		return entryIdVsInfoMap.size();
	}

	/**
	 * Ids are written as strings, so synonym 42 gives "synonym_id":"42". Entry order follows the
	 * HashMap and is not fixed. Audit fields are not included.
	 */
	public JSONObject toJSON() {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("synonym_id", "" + synonymId);
		jsonObject.put("type", type);

		JSONArray entryArray = new JSONArray();
		Iterator<Long> iterator = entryIdVsInfoMap.keySet().iterator();
		while(iterator.hasNext()) {

			long entryId = iterator.next();
			SynonymEntry synonymEntry = entryIdVsInfoMap.get(entryId);

			JSONObject entryObj = new JSONObject();
			entryObj.put("entry_id", "" + entryId );
			entryObj.put("key", synonymEntry.getKey() );
			entryObj.put("value", synonymEntry.getValue() );
			entryArray.put(entryObj);
		}
		jsonObject.put("entries", entryArray);
		return jsonObject;
	}
}
