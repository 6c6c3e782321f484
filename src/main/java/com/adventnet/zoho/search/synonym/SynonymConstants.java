/*
 * Holds shared synonym limits and operation names; SynonymConfigUtil uses EXPANSION_LIMIT as an
 * exclusive cap on a synonym's entry count.
 */
package com.adventnet.zoho.search.synonym;

public class SynonymConstants {

	// Synonym constants
	public static final int EXPANSION_LIMIT = 10;
	public static final int GET_SYNONYMS_MAX_LIMIT = 100;
	
	public static final String RESERVE_SYNONYM_SCOPE = "reserveScope";

	/**
	 * The first seven strings match AccountSynonymBean method names exactly; there is no string
	 * for updateSynonym.
	 */
	public static final String ADD_SYNONYM = "addSynonym";
	public static final String UPLOAD_SYNONYM = "uploadSynonym";
	public static final String UPDATE_SYNONYM_KEY = "updateSynonymKey";
	public static final String DELETE_SYNONYM = "deleteSynonym";
	public static final String ADD_SYNONYM_ENTRY = "addSynonymEntry";
	public static final String UPDATE_SYNONYM_ENTRY = "updateSynonymEntry";
	public static final String DELETE_SYNONYM_ENTRY = "deleteSynonymEntry";
	public static final String GET_ALL_SYNONYM = "getSynonyms";

}
