/*
 * Serialises SearchResults into a JSON object holding a count, an optional error, a search id,
 * analytics and category sections, and a results array. Each result gets its score, selected
 * internal keys, all stored fields, its index type, a length-capped summary, multi-field snippets
 * and a primary key added by addPKID. For indexing-enabled services, fields configured as
 * removable are then stripped from each result unless the caller listed them in includeFields.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.category.CategoryClassProvider;
import com.adventnet.zoho.search.category.CategoryResultProcessor;
import com.adventnet.zoho.search.category.resultobjects.CategoryResultObject;
import com.adventnet.zoho.search.plugin.SearchHelperPlugin;
import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.results.SearchResObjMarshaller;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResultObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is a default implementation to support the basic standalone service
 * 
 * 
 */
public class DefaultSearchHelperPluginImpl implements SearchHelperPlugin {
	private static final Logger LOGGER = Logger.getLogger( DefaultSearchHelperPluginImpl.class.getName() );

	@Override
	public JSONObject toJSON( SearchResults searchResults ) throws Exception {
		// A null include list means every configured removable field is stripped.
		return toJSON( searchResults, null );
	}

	@Override
	public JSONObject toJSON( SearchResults searchResults,
			ArrayList<String> includeFields ) throws Exception {
		int noOfResults = searchResults.getNoOfResults();
		CategoryResultObject categoryObj = searchResults.getCategory();
		JSONObject rootObject = new JSONObject();
		rootObject.put( "res_count", noOfResults );
		if( searchResults.hasErrorResponse() ) {
			rootObject.put( "error_response", searchResults.getErrorResponse() );
		}

		// A search id of -1 means none was assigned, and the key is left out.
		if( searchResults.getSearchId() != -1 ) {
			rootObject.put( "search_id", searchResults.getSearchId() );
		}

		if( searchResults.getAnalyticsResultObject() != null ) {
			AnalyticsResultObject analyticsResultObject = searchResults
					.getAnalyticsResultObject();

			rootObject.put( "analytics_results", analyticsResultObject.toJSON() );
		}

		if( categoryObj != null ) {
			CategoryResultProcessor resultProcessor = CategoryClassProvider
					.getInstance().getResultProcessor(
							searchResults.getServiceName() );

			JSONObject categoryRoot = resultProcessor.getJSON( categoryObj );
			rootObject.put( "category", categoryRoot );
		}

		ArrayList<String> removableFields = null;
		if( SearchGridUtil.getIndexingEnabledServices().contains(
				searchResults.getServiceName() ) ) {
			removableFields = IndexConfigManager
					.getMultiValuedIndexConfiguration(
							searchResults.getServiceName(),
							SearchGridConstants.removableFieldsFromFinalSearchResults );
			if( removableFields != null ) {
				// copying removableFields so that the original object is not affected
				removableFields = new ArrayList<String>( removableFields );
			}
		}

		// Caller-requested fields are exempted from removal: with removable [a, b] and
		// includeFields [b], only a is removed.
		if( removableFields != null && !removableFields.isEmpty()
				&& includeFields != null && !includeFields.isEmpty() ) {
			removableFields.removeAll( includeFields );
		}

		// below logic could throw an exception
		int maxNoOfCharactersInSummary = Integer.parseInt( SearchGridUtil
				.getConfValue( searchResults.getServiceName()
						+ SearchGridConstants.maxNoOfCharactersInSummary,
						"200" ) );

		List resultList = searchResults.getResults();
		JSONArray resultObjectArr = new JSONArray();
		for( int i = 0; i < resultList.size(); i++ ) {
			ResultObject resObj = ( ResultObject ) resultList.get( i );
			JSONObject resObject = new JSONObject();
			resObject.put( "score", "" + resObj.getScore() );
			if( resObj.containsKey( "normalized_score" ) ) {
				resObject.put( "normalized_score",
						resObj.getValue( "normalized_score" ) );
			}
			if( resObj.containsKey( "bucket_id" ) ) {
				resObject.put( "bucket_id",
						resObj.getValue( "bucket_id" ) );
			}
			if( resObj.containsKey( "_zs_boosted_expr" ) ) {
				resObject.put( "_zs_boosted_expr",
						resObj.getValue( "_zs_boosted_expr" ) );
			}
			// Stored fields are written after the special keys, so a stored field with the same
			// name, including score, overwrites them.
			Iterator iterator = resObj.getFieldNames();
			while( iterator.hasNext() ) {
				String name = ( String ) iterator.next();
				resObject.put( name, resObj.getValue( name ) );
			}

			// Written after the stored fields, so it replaces any stored field named index_type.
			resObject.put( "index_type",
					SearchResObjMarshaller.getIndexName( resObj.getIndexType() ) );

			String summary = resObj.getSummary();
			if( summary != null && !summary.equals( "" ) ) {
				// A 250-character summary under the default limit keeps its first 200 characters;
				// null or empty summaries leave the key out.
				if( summary.length() > maxNoOfCharactersInSummary ) {
					summary = summary.substring( 0, Math.min(
							summary.length(), maxNoOfCharactersInSummary ) );
				}
				resObject.put( "summary", summary );
			}

			JSONArray multiFieldSnippets = resObj.getMultipleFieldSnippets();
			if( multiFieldSnippets != null && multiFieldSnippets.length() > 0 ) {
				resObject.put( "_zs_snippets", multiFieldSnippets );
			}

			// Runs before removal, so the removable field list can also strip the key it adds.
			addPKID( searchResults, resObj, resObject );

			if( removableFields != null && !removableFields.isEmpty() ) {
				for( String fieldName : removableFields ) {
					resObject.remove( fieldName );
				}
			}
			resultObjectArr.put( resObject );
		}

		// With no results the results key is omitted rather than set to an empty array.
		if( resultObjectArr.length() > 0 ) {
			rootObject.put( "results", resultObjectArr );
		}
		return rootObject;
	}

	/**
	 * Copies the configured unique key field under the configured lucene id name, dropping
	 * everything up to and including the first underscore: "123_456" becomes "456", and a value
	 * without an underscore is kept whole because indexOf returns -1. Config or lookup errors are
	 * logged at SEVERE and the result is left without the key. Being protected, it can be
	 * overridden by a subclass.
	 */
	protected void addPKID( SearchResults searchResults, ResultObject resObj,
			JSONObject resObject ) {
		String uniqueKeyInIndex = null;
		String uniqueLuceneId = null;
		try {
			uniqueKeyInIndex = IndexConfigManager.getIndexHelperConfig(
					searchResults.getServiceName(),
					SearchGridConstants.uniqueKeyInIndex );
			uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(
					searchResults.getServiceName(),
					SearchGridConstants.uniqueLuceneId );
			if( resObj.containsKey( uniqueKeyInIndex ) ) {
				String value = resObj.getValue( uniqueKeyInIndex );
				value = value.substring( value.indexOf( "_" ) + 1,
						value.length() );
				resObject.put( uniqueLuceneId, value );
			}
		}
		catch( Exception ex ) {
			LOGGER.log( Level.SEVERE,
					"Exception while getting uniqueKeyInIndex :::"
							+ " serviceName ::: " + " {0} " + "uniqueKey in index ::: " + "{1} "
							+ "uniqueLuceneId ::: " + "{2} "
							+ "and exception is ::: " + "{3}",
					new Object[] {searchResults.getServiceName(), uniqueKeyInIndex, uniqueLuceneId, ex} );
		}
	}

}
