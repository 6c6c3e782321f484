package com.adventnet.zoho.search.querybuilder;

import java.util.List;

/**
 * wrapper class to hold XML query string and query elements
 * hold the list of terms came from synonym handling 
 */
public class XMLQuery {
	private String queryString;
	private List<String> synonymTermList;
	
	/**
	 * XML Query constructor
	 */
	public XMLQuery(String queryString) {
		this.queryString = queryString;
	}
	
	/**
	 * set the query terms derived from the synonym terms 
	 */
	public void setSynonymTermList(List<String> synonymTermList) {
		// The list reference is stored as given.
		this.synonymTermList = synonymTermList;
	}
	
	/**
	 * return query term list which is derived from the synonyms
	 */
	public String[] getSynonymTerms() {
		// Returns null, not an empty array, when the list is null or empty.
		if (! (synonymTermList == null || synonymTermList.size() <=0)) {
			return synonymTermList.toArray(new String[0]);
		}
		return null;
	}
	
	/**
	 * return XML query string
	 */
	public String getQueryString() {
		return queryString;
	}
}
