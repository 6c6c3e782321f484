/*
 * Search bean for queries sent as XML, plugging XML handling into the hooks it overrides from
 * SearchBeanImpl. Term queries are built as Lucene queries by QueryHelper and turned into XML
 * strings, so they can be merged with the XML request queries by combineQueries. The extract
 * methods read the query, filter and auth queries from fixed request parameter keys. Authorisation
 * queries are parsed and checked with XMLAuthorisationQueryScanner.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.analytics.AnalyticsUtil;
import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.querybuilder.QueryHelper;
import com.adventnet.zoho.search.querybuilder.QueryToXMLConverter;
import com.adventnet.zoho.search.synonym.SynonymSearchRequestObject;
import com.adventnet.zoho.search.synonym.SynonymSearchUtil;
import com.adventnet.zoho.search.util.SortUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class XMLQuerySearchBeanImpl extends SearchBeanImpl implements SearchBean {

	private static final Logger LOGGER = Logger.getLogger(XMLQuerySearchBeanImpl.class.getName());

	@Override
	protected JSONObject getSynonyms(String serviceName, String storeName, SynonymSearchRequestObject synonymSQO) {
		// storeName is not passed on; synonyms are looked up by service name alone.
		return SynonymSearchUtil.getSynonyms(serviceName, synonymSQO);
	}

	@Override
	protected String formTermQuery(String field, String value) throws Exception {
		// Serialised to XML so the result matches the form of the other query strings this bean
		// combines.
		Query termQuery = QueryHelper.formTermQuery(field, value);
		return QueryToXMLConverter.getXMLString(termQuery);
	}

	@Override
	protected String formTermQueries(String field, List<String> values, QueryParser.Operator operator) throws Exception {
		Query query = QueryHelper.formTermQuery(field, values, operator);
		return QueryToXMLConverter.getXMLString(query);
	}

	@Override
	public String combineQueries(String truePublicQuery, String query, QueryParser.Operator operator) throws Exception {
		return QueryToXMLConverter.combineXMLQueries(operator, truePublicQuery, query);
	}

	@Override
	protected SearchQueryObject getSQO(String serviceName, String query, int start, int noOfResults) {
		// Marks the query object as XML_QUERY so later stages read the query string as XML.
		return new SearchQueryObject(serviceName, query, start, noOfResults, SearchQueryType.XML_QUERY);
	}

	@Override
	protected String getPlainQueryFromQuery(String query) {
		return AnalyticsUtil.getPlainQueryFromQuery(query, true);
	}

	@Override
	protected String extractQuery(Map<String, String> paramMap, String service, String storeName) {
		// Returns null when the parameter is absent, as Map.get does for a missing key.
		return paramMap.get("xml_query");
	}

	@Override
	protected String extractFilterQueries(Map<String, String> paramMap, String service, String storeName) {
		return paramMap.get("xml_filter_queries");
	}

	@Override
	protected String extractOrgSharedAuthQuery(Map<String, String> paramMap) {
		return paramMap.get("org_shared_auth_query");
	}
	
	@Override
	protected String extractExternalOrgSharedAuthQuery(Map<String, String> paramMap) {
		return paramMap.get("externalorg_shared_auth_query");
	}

	@Override
	protected String extractPublicAuthQuery(Map<String, String> paramMap) {
		return paramMap.get("public_auth_query");
	}

	@Override
	protected String extractOrgSharedFilterQuery(Map<String, String> paramMap) {
		return paramMap.get("org_shared_filter_query");
	}
	
	@Override
	protected String extractExternalOrgSharedFilterQuery(Map<String, String> paramMap) {
		return paramMap.get("externalorg_shared_filter_query");
	}

	@Override
	protected String extractPublicFilterQuery(Map<String, String> paramMap) {
		return paramMap.get("public_filter_query");
	}

	@Override
	protected SortConfig getSortConfig(Map<String, String> paramMap, boolean newFieldModel) throws Exception {
		return SortUtil.getSortConfig(paramMap, newFieldModel);
	}

	
	@Override
	protected boolean validateAuthorizationQueryForCommonIndex(String xmlQuery, String serviceName, ArrayList definedAuthorisationFields) throws Exception
	{
	    if(xmlQuery!=null)
	    {
    	    // The bytes use the platform default charset, as String.getBytes() without arguments
    	    // does.
    	    InputStream xmlStream = new ByteArrayInputStream(xmlQuery.getBytes());
    	    Document xmlQueryDocument = QueryHelper.parseXML(xmlStream);
    	    // Merges adjacent text nodes, so the scanner sees fewer separate text children between
    	    // elements.
    	    xmlQueryDocument.normalizeDocument();
    	    XMLAuthorisationQueryScanner scanner = new XMLAuthorisationQueryScanner(xmlQueryDocument, definedAuthorisationFields);
    	    boolean isValid = scanner.validateXMLQueryDocument();
    	    return isValid;
	    }
	    // A null query is treated as invalid, not as unrestricted.
	    return false;
	}
	
}
