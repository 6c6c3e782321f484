/*
 * Declares the operations a synonym store for an account scope must offer. These cover creating
 * synonyms from JSON or an uploaded file, and editing a synonym's key, values and individual
 * entries by id. They also cover deleting synonyms and entries, reading stored data page by page,
 * and filling a SynonymData with matches for given keys.
 */
package com.adventnet.zoho.search.synonym;

import com.adventnet.zoho.search.util.ScopeInfo;

import java.io.File;
import java.util.List;

import org.json.JSONArray;

public interface AccountSynonymBean {

	public void addSynonym( ScopeInfo scopeInfo, JSONArray synonyms ) throws Exception;
	public void uploadSynonym( ScopeInfo scopeInfo, File data ) throws Exception;
	public void updateSynonymKey( ScopeInfo scopeInfo, long synonymId, String key ) throws Exception;
	public void deleteSynonym( ScopeInfo scopeInfo, long synonymId ) throws Exception;
	public void addSynonymEntry( ScopeInfo scopeInfo, long synonymId, String[] entries ) throws Exception;
	public void updateSynonymEntry( ScopeInfo scopeInfo, long synonymId, long synonymEntryId, String entry ) throws Exception;
	public void updateSynonym( ScopeInfo scopeInfo, long synonymId, JSONArray values ) throws Exception;
	public void deleteSynonymEntry( ScopeInfo scopeInfo, long synonymId, long synonymEntryId ) throws Exception;
	public SynonymDataHolder getSynonymData( ScopeInfo scopeInfo, int type, int offset, int limit ) throws Exception;
	/**
	 * Adds any matches it finds for the given keys to the SynonymData that the caller passes in,
	 * rather than returning a result.
	 */
	public void populateInternalSynonymData( ScopeInfo scopeInfo, String[] keyList, SynonymData synonymData ) throws Exception;
	/**
	 * Unlike the other operations it takes no ScopeInfo, only a synonym key.
	 */
	public List<Long> getSynonymIdsInternal(String synKey) throws Exception;
}
