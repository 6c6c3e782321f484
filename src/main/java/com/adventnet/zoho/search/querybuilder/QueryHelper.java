/*
 * Builds Lucene queries and query-parser strings from field names and values, mostly as static
 * wrappers around the boolean, dismax, phrase and resolver builders obtained from ZSQueryUtil. The
 * list and array builders share one pattern. They map a QueryParser.Operator to an Occur through
 * getOccur and turn each value into a leaf query. A single value's leaf is returned alone;
 * otherwise every leaf is added to a BooleanQueryInterface whose getQuery() is returned. The
 * isResolverCall flags pick ZSQueryUtil's resolver builders instead of the plain ones, isEmpty is
 * the shared test the combining methods use to reject or drop clauses, and parseXML turns a stream
 * into a DOM document.
 */
package com.adventnet.zoho.search.querybuilder;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.search.lucene.ZSQueryUtil;
import com.adventnet.zoho.search.lucene.luceneinterface.BooleanQueryInterface;
import com.adventnet.zoho.search.querybuilder.queries.criteria.ANDCriteriaQuery;
import com.adventnet.zoho.search.querybuilder.queries.criteria.ORCriteriaQuery;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.queryparser.classic.QueryParser.Operator;
import org.apache.lucene.queryparser.xml.ParserException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.DisjunctionMaxQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.MultiTermQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Has only static methods and no fields, so each call builds fresh objects and no state carries
 * over between calls.
 */
public class QueryHelper
{
	public static Query formTermQuery(String fieldName, String fieldValue )
	{
		// Delegates with isResolverCall false, so a plain TermQuery is built.
		return QueryHelper.formTermQuery(fieldName, fieldValue, false);
	}
	public static Query formTermQuery(String fieldName, String fieldValue, float boost)
	{
		// The boosted query is whatever ZSQueryUtil.setBoost returns, which replaces the query
		// built first.
		Query query = QueryHelper.formTermQuery(fieldName, fieldValue, false);
		return ZSQueryUtil.setBoost(query, boost);
	}
	public static Query formTermQuery(String fieldName, String fieldValue, boolean isResolverCall)
	{
		// The point where a single term leaf is chosen: true asks ZSQueryUtil for its resolver
		// term query, false builds a plain Lucene TermQuery; most of the other term builders in
		// this class route each value through here.
		return isResolverCall ? ZSQueryUtil.getResolverTermQuery(new Term(fieldName, fieldValue)):new TermQuery(new Term(fieldName, fieldValue));
	}
	public static ORCriteriaQuery formORCriteriaQuery(String fieldName, List<String> fieldValues)
	{
		// The field and all values go to ORCriteriaQuery, which decides how they combine; no Occur
		// mapping happens here.
		ORCriteriaQuery oq = new ORCriteriaQuery(fieldName);
		oq.addCriteria(fieldValues);
		return oq;
	}
	public static ANDCriteriaQuery formANDCriteriaQuery(String fieldName, List<String> fieldValues)
	{
		ANDCriteriaQuery aq = new ANDCriteriaQuery(fieldName);
		aq.addCriteria(fieldValues);
		return aq;
	}
	public static Query formTermQuery(String fieldName, List<String> fieldValues, QueryParser.Operator operator)
	{
		// Delegates with isResolverCall false, so both the leaves and the wrapper are the plain
		// kinds.
		return formTermQuery(fieldName, fieldValues, operator, false);
	}
	public static Query formTermQuery(String fieldName, List<String> fieldValues, QueryParser.Operator operator, boolean isResolverCall)
	{
		Occur occur = QueryHelper.getOccur(operator);
		BooleanQueryInterface bqi = isResolverCall ? ZSQueryUtil.getResolverBooleanQuery():ZSQueryUtil.getBooleanQuery();
		
		// The size check inside the loop means a one-element list returns its bare leaf on the
		// first pass with no boolean wrapper. With two or more values every leaf is added under
		// the same Occur, e.g. ["a","b"] with AND gives two MUST clauses. An empty list skips the
		// loop and returns getQuery() of a builder with no clauses.
		for(String val: fieldValues)
		{
			Query tempQuery = QueryHelper.formTermQuery(fieldName, val, isResolverCall);
			if(fieldValues.size() == 1)
			{
				return tempQuery;
			}
			else
			{
				bqi.add(tempQuery, occur);
			}
		}
		
		return bqi.getQuery(); 
	}
	
	/**
	 * This method is used when the field values are not analyzed.
	 * The value is escaped and then passed to the method formTermQuery
	 * @param fieldName
	 * @param fieldValues
	 * @param operator
	 * @return Query 
	 */
	public static Query formTermQueryForNotAnalyzed(String fieldName, List<String> fieldValues,QueryParser.Operator operator, boolean isResolverCall)
	{
		Occur occur = QueryHelper.getOccur(operator);
		BooleanQueryInterface bqi = isResolverCall ? ZSQueryUtil.getResolverBooleanQuery():ZSQueryUtil.getBooleanQuery();
		
		for(String value: fieldValues)
		{
			// Each value is escaped before it becomes the term, so the term text itself carries
			// the backslashes added by preprocessNotAnalyzedValue; the one-value and empty-list
			// cases behave as in the list formTermQuery.
			String val = preprocessNotAnalyzedValue(value);
			Query tempQuery = QueryHelper.formTermQuery(fieldName, val, isResolverCall);
			if(fieldValues.size() == 1)
			{
				return tempQuery;
			}
			else
			{
				bqi.add(tempQuery, occur);
			}
		}
		return bqi.getQuery();
	}
	
	/**
	 * This method is used when the field value is not analyzed.
	 * The value is escaped and then passed to the method formTermQuery
	 * @param fieldName
	 * @param fieldValue
	 * @return Query
	 */
	public static Query formTermQueryForNotAnalyzed(String fieldName, String fieldValue, boolean isResolverCall)
	{
		// Same escaping as the list variant, applied to a single value.
		String val = preprocessNotAnalyzedValue(fieldValue);
		return QueryHelper.formTermQuery(fieldName, val, isResolverCall);
	}
	
	/**
	 * Escapes with QueryParser.escape while keeping one trailing '*' unescaped, then puts a
	 * backslash before every space. Example: "  a:b c*  " trims to "a:b c*", the star is stripped
	 * to "a:b c", escaping gives "a\:b c", the star is restored as "a\:b c*", and the space gives
	 * "a\:b\ c*". Only one trailing star survives: "x**" becomes "x\**". A null value fails at
	 * trim.
	 */
	public static String preprocessNotAnalyzedValue(String val)
	{
		boolean wildcard = false;
		val = val.trim();
		if(val.endsWith("*"))
		{
			wildcard = true;
			val = val.substring(0, val.length()-1);
		}
		val = QueryParser.escape(val);
		if(wildcard)
		{
			val = val+ "*";
		}
		// In regex replacement syntax the doubled backslash stands for one literal backslash, so
		// each space becomes a backslash followed by the space.
		val = val.replaceAll(" ","\\\\ ");
		return val;
	}
	
	public static Query formMatchAllDocsQuery()
	{
		Query matchAllDocsQuery = new MatchAllDocsQuery();
		return matchAllDocsQuery;
	}
	
	public static Query formPrefixQuery(String fieldName, List<String> fieldValues, QueryParser.Operator operator)
	{
		Occur occur = QueryHelper.getOccur(operator);
		BooleanQueryInterface bqi = ZSQueryUtil.getBooleanQuery();
		
		for(String val: fieldValues)
		{
			// Values go into the PrefixQuery exactly as given, with no escaping or lowercasing;
			// the one-value and empty-list cases follow the same pattern as the list term
			// builders.
			PrefixQuery prefixQuery = new PrefixQuery(new Term(fieldName, val));
			if(fieldValues.size()== 1)
			{
				return prefixQuery;
			}
			else
			{
				bqi.add(prefixQuery, occur);
			}
		}
		return bqi.getQuery();
	}
	
	public static Query formPrefixQueryWithMatchFields(String fieldName, List<String> fieldValues, QueryParser.Operator operator,int reWriteSize,int rewriteMethod)
	{
		Occur occur = QueryHelper.getOccur(operator);
		BooleanQueryInterface bqi = ZSQueryUtil.getBooleanQuery();
		
		for(String val: fieldValues)
		{
			// Any rewriteMethod other than 1 or 2 leaves the PrefixQuery's default rewrite method
			// unchanged; for 1 and 2, reWriteSize is the number of top-ranked expanded terms kept
			// in the rewritten boolean query.
			PrefixQuery prefixQuery = new PrefixQuery(new Term(fieldName, val));
			// 1: top terms, boost only; 2: top terms with scoring
			if(rewriteMethod==1)
			{
				prefixQuery.setRewriteMethod(new MultiTermQuery.TopTermsBoostOnlyBooleanQueryRewrite(reWriteSize));
			}
			else if(rewriteMethod==2)
			{
				prefixQuery.setRewriteMethod(new MultiTermQuery.TopTermsScoringBooleanQueryRewrite(reWriteSize));
			}
			if(fieldValues.size()== 1)
			{
				return prefixQuery;
			}
			else
			{
				bqi.add(prefixQuery, occur);
			}
		}
		return bqi.getQuery();
	}
	
	public static Query formFuzzyQuery(String fieldName, List<String> fieldValues, QueryParser.Operator operator)
	{
		return formFuzzyQuery(fieldName, fieldValues, operator, false);
	}
	public static Query formFuzzyQuery(String fieldName, List<String> fieldValues, QueryParser.Operator operator, boolean isResolverCall)
	{
		Occur occur = QueryHelper.getOccur(operator);
		BooleanQueryInterface bqi = isResolverCall ? ZSQueryUtil.getResolverBooleanQuery() : ZSQueryUtil.getBooleanQuery();
		
		for(String val: fieldValues)
		{
			// The plain path builds a FuzzyQuery allowing at most one edit, so "cat" also matches
			// "bat" or "cats"; the resolver path gets its fuzzy leaf from ZSQueryUtil with its own
			// arguments.
			Query fuzzyQuery = isResolverCall ? ZSQueryUtil.getResolverFuzzyQuery(new Term(fieldName, val), 1, 0) : new FuzzyQuery(new Term(fieldName, val), 1);
			
			if(fieldValues.size()==1)
			{
				return fuzzyQuery;
			}
			else
			{
				bqi.add(fuzzyQuery, occur);
			}
		}
		return bqi.getQuery();
	}
	
	public static Query formTermQuery(String fieldName, String[] fieldValues, QueryParser.Operator operator)
	{
		return formTermQuery(fieldName, fieldValues, operator, false);
	}
	
	public static Query nonEmptyQuery(String field){
		// The field name is looked up as a term value inside the "nonempty_fields" field, so the
		// argument is what is matched, not the field searched.
		return formTermQuery("nonempty_fields",field);
	}
	
	public static Query formTermQuery(String fieldName, String[] fieldValues, QueryParser.Operator operator, boolean isResolverCall)
	{
		Occur occur = QueryHelper.getOccur(operator);
		// The wrapper here is always the plain boolean builder; isResolverCall only reaches the
		// per-value leaves.
		BooleanQueryInterface bqi = ZSQueryUtil.getBooleanQuery();
		
		for(int i=0;i<fieldValues.length;i++)
		{
			Query tempQuery = QueryHelper.formTermQuery(fieldName, fieldValues[i], isResolverCall);
			if(fieldValues.length == 1)
			{
				return tempQuery;
			}
			else
			{
				bqi.add(tempQuery, occur);
			}
		}
		return bqi.getQuery();
	}
	
	public static Query formLowerCaseTermQuery(String fieldName, List<String> fieldValues, QueryParser.Operator operator)
	{
		return formLowerCaseTermQuery(fieldName, fieldValues, operator, false);
	}
	public static Query formLowerCaseTermQuery(String fieldName, List<String> fieldValues, QueryParser.Operator operator, boolean isResolverCall)
	{
		Occur occur = QueryHelper.getOccur(operator);
		BooleanQueryInterface bqi = isResolverCall ? ZSQueryUtil.getResolverBooleanQuery() : ZSQueryUtil.getBooleanQuery();
		for(String val: fieldValues)
		{
			// Values are lowercased with the default locale before lookup, e.g. "Foo" becomes the
			// term "foo"; a null value in the list throws at toLowerCase.
			Query tempQuery = QueryHelper.formTermQuery(fieldName, val.toLowerCase(), isResolverCall);
			if(fieldValues.size() == 1)
			{
				return tempQuery;
			}
			else
			{
				bqi.add(tempQuery, occur);
			}
		}
		return bqi.getQuery();
	}
	
	public static Query formMultiFieldsTermQuery(String[] fieldNames, String pQuery)
	{
		// Delegates with a neutral boost of 1.0f.
		return formMultiFieldsTermQuery(fieldNames, pQuery, 1.0f);
	}
	public static Query formMultiFieldsTermQuery(HashMap<String,Float> queryInfo, String pQuery)
	{
		return formMultiFieldsTermQuery(queryInfo, pQuery, 1.0f);
	}
	
	
	public static Query formMultiFieldsTermQuery(String[] fieldNames, String pQuery,float boost)
	{

		// Every field receives the same term and the same boost as a SHOULD clause, so a document
		// matching the text in any one of the fields matches.
		BooleanQueryInterface termQueries = ZSQueryUtil.getBooleanQuery(true);

		for(String field :fieldNames)
		{
			Query query = QueryHelper.formTermQuery(field, pQuery);
			query = ZSQueryUtil.setBoost(query, boost);
			termQueries.add(query,BooleanClause.Occur.SHOULD);
		}
		return termQueries.getQuery();	
	}
	
	public static Query formMultiFieldsTermQuery(HashMap<String,Float> queries, String pQuery,float otherBoost)
	{

		BooleanQueryInterface termQueries = ZSQueryUtil.getBooleanQuery(true);

		Set<String> keys = queries.keySet();
		Iterator<String> iterator = keys.iterator();

		while(iterator.hasNext())
		{
			String field = iterator.next();
			Query query = QueryHelper.formTermQuery(field, pQuery);
			// Each field's boost is its map weight times otherBoost, e.g. weight 2.0 with
			// otherBoost 1.5 gives 3.0; a null weight fails on unboxing. HashMap order is
			// unspecified, but with SHOULD clauses it does not change which documents match.
			query = ZSQueryUtil.setBoost(query, queries.get(field) * otherBoost);
			termQueries.add(query,BooleanClause.Occur.SHOULD);
		}
		return termQueries.getQuery();	
	}
	public static Query formMultiFieldTermQueries(QueryParser.Operator operator,HashMap<String,Float> fields, String ... pQueries)
	{	
		Occur occur = QueryHelper.getOccur(operator);
		BooleanQueryInterface multiFieldTermQueries = ZSQueryUtil.getBooleanQuery();	
		// Each pQuery becomes its own SHOULD group over all fields, and those groups are joined by
		// the operator: with AND and pQueries "a","b", a document must contain "a" in some field
		// and "b" in some field. Unlike the list term builders, a single pQuery stays wrapped.
		for(String pQuery :pQueries)
		{
			Query query = QueryHelper.formMultiFieldsTermQuery(fields,pQuery);
			multiFieldTermQueries.add(query,occur);
		}
		return multiFieldTermQueries.getQuery();			
	}		
	
	public static PrefixQuery formPrefixQuery(String fieldName,String fieldValue)
	{
		return new PrefixQuery(new Term(fieldName,fieldValue));
	}
	public static Query formMultiFieldsPrefixQuery(HashMap<String,Float> fieldVsBoostMap , String fieldvalue)
	{
		BooleanQueryInterface prefixQueries = ZSQueryUtil.getBooleanQuery(true);

		Set<String> keys = fieldVsBoostMap.keySet();
		Iterator<String> iterator = keys.iterator();

		while(iterator.hasNext())
		{
			String field = iterator.next();
			// Same shape as the weighted multi-field term query, but each field gets an unescaped
			// prefix leaf boosted by its own weight alone.
			Query prefixQuery = QueryHelper.formPrefixQuery(field, fieldvalue);
			prefixQuery = ZSQueryUtil.setBoost(prefixQuery, fieldVsBoostMap.get(field));
			prefixQueries.add(prefixQuery,BooleanClause.Occur.SHOULD);
		}
		return prefixQueries.getQuery();	
		}
	public static void setMinMatch(BooleanQueryInterface filteredQuery,int min_should_match){
		// Applies only when min_should_match is positive, and then raises it to at least 2: 1
		// becomes 2, 3 stays 3, and 0 or a negative value leaves the builder untouched.
		if(min_should_match>0){
			filteredQuery.setMinimumNumberShouldMatch(Math.max(min_should_match,2));
		}
	}
	
	/**
	 * AND and OR operator is supported
	 * @param operator
	 * @param fieldName
	 * @param fieldvalues
	 * @return
	 */
	public static Query formBooleanQuery(Operator operator , String fieldName , String[] fieldvalues)
	{
		BooleanQueryInterface booleanQuery = ZSQueryUtil.getBooleanQuery();
		// Any operator other than AND, including null, becomes SHOULD.
		Occur occur = operator == QueryParser.Operator.AND ? Occur.MUST : Occur.SHOULD;
		// One value returns the bare term query; an empty array skips this branch and fails with
		// ArrayIndexOutOfBoundsException at index 0.
		if(fieldvalues.length>1)
		{
			for(String fieldvalue : fieldvalues)
			{
				Query query = QueryHelper.formTermQuery(fieldName, fieldvalue);
				booleanQuery.add(query, occur);
			}
			return booleanQuery.getQuery();		
		}
		return QueryHelper.formTermQuery(fieldName, fieldvalues[0]);
	}	
	/**
	 * AND and OR operator is supported
	 * @param operator
	 * @param fieldName
	 * @param fieldvalues
	 * @return
	 */
	public static Query formBooleanQuery(Operator operator , String fieldName , Collection<String> fieldvalues)
	{
		BooleanQueryInterface booleanQuery = ZSQueryUtil.getBooleanQuery();
		Occur occur = operator == QueryParser.Operator.AND ? Occur.MUST : Occur.SHOULD;
		// Unlike the array variant, this always wraps, even for a single value, and builds plain
		// TermQuery leaves directly rather than through formTermQuery; an empty collection yields
		// a builder with no clauses.
		for(String fieldvalue : fieldvalues)
		{
			TermQuery query = new TermQuery(new Term(fieldName,fieldvalue));
			booleanQuery.add(query, occur);
		}
		return booleanQuery.getQuery();		
	}
	
	/**
	 * AND and OR operator is supported
	 * @param operator
	 * @param fieldName
	 * @param fieldvalues
	 * @return
	 * @throws JSONException 
	 */
	public static Query formBooleanQuery(Operator operator , String fieldName , JSONArray fieldvalues) throws JSONException
	{
		BooleanQueryInterface booleanQuery = ZSQueryUtil.getBooleanQuery();
		Occur occur = operator == QueryParser.Operator.AND ? Occur.MUST : Occur.SHOULD;
		for(int i=0;i<fieldvalues.length();i++)
		{
			// Failures from getString surface as the declared JSONException.
			String fieldvalue = fieldvalues.getString(i);
			TermQuery query = new TermQuery(new Term(fieldName,fieldvalue));
			booleanQuery.add(query, occur);
		}
		return booleanQuery.getQuery();		
	}
		
	public static Query formMultiFieldPhraseQueries(String fieldNames[],String fieldValues[])
	{
		BooleanQueryInterface phraseQueries = ZSQueryUtil.getBooleanQuery(true);
		
		// Each field gets the same phrase, joined by SHOULD, so the phrase may match in any one of
		// the fields.
		for(String fieldName :fieldNames)
		{
			Query query = formPhraseQuery(fieldName, fieldValues);
			phraseQueries.add(query,BooleanClause.Occur.SHOULD);
		}
		return phraseQueries.getQuery();	
	}
	
	public static Query formPhraseQuery(String fieldName,String fieldValues[])
	{
		// More than one word becomes a phrase over the words in array order via ZSQueryUtil; a
		// single word falls back to a term query, and an empty array fails at index 0.
		if(fieldValues.length>1)
		{
			return ZSQueryUtil.getPhraseQuery(fieldName,Arrays.asList(fieldValues));
		}
		return formTermQuery(fieldName, fieldValues[0]);
	}
	
	/**
	 * @param mainQuery - The query which matches the actual results
	 * @param notCriteria - The results which has to be eliminated
	 * @return - Query after eliminating the notCriteria
	 */
	public static Query formNOTQuery(Query mainQuery, Query notCriteria){
		// The MUST clause is needed because a Lucene boolean query made only of MUST_NOT clauses
		// matches no documents; the result is mainQuery's matches minus notCriteria's.
		BooleanQueryInterface booleanQuery = ZSQueryUtil.getBooleanQuery();
		booleanQuery.add(mainQuery, Occur.MUST);
		booleanQuery.add(notCriteria, Occur.MUST_NOT);
		return booleanQuery.getQuery();
	}
	
	public static String formIdQuery(String fieldName ,String[] fieldValues , QueryParser.Operator operator)
	{
		// Builds query-parser text, not a Query: values are appended unescaped, e.g. ("id",
		// ["1","2"], OR) gives "id:1 OR id:2". A null operator returns null, and an empty array
		// returns "".
		String conjuction = null;
		if(operator == QueryParser.Operator.AND){
			conjuction = " AND ";
		}
		else if(operator == QueryParser.Operator.OR){
			conjuction = " OR ";
		}
		else{
			return null;
		}
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < fieldValues.length;i++){
			query.append(fieldName).append(":").append(fieldValues[i]);
			if(i < fieldValues.length - 1){
				query.append(conjuction);
			}
		}
		return query.toString();
	}
	
	public static String formIdQuery(String fieldName ,JSONArray fieldValues , QueryParser.Operator operator) throws JSONException
	{
		String conjuction = null;
		if(operator == QueryParser.Operator.AND){
			conjuction = " AND ";
		}
		else if(operator == QueryParser.Operator.OR){
			conjuction = " OR ";
		}
		else{
			return null;
		}
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < fieldValues.length(); i++){
			// Same output as the array variant; entries are read with getString, which is where
			// the declared JSONException comes from.
			query.append(fieldName).append(":").append(fieldValues.getString(i));
			if(i < fieldValues.length() - 1){
				query.append(conjuction);
			}
		}
		return query.toString();
	}
	
	/**
	 * This will combine queries either with AND or OR operator
	 * @param operator
	 * @param queries
	 * @return 
	 * @throws Exception 
	 */
	public static String combineQueries(QueryParser.Operator operator,String ...  queries) throws Exception{
		// Each part is wrapped in parentheses so its own operators bind inside it, e.g. AND with
		// "a OR b" and "c" gives "(a OR b) AND (c)". Any operator but AND, null included, joins
		// with " OR ". A null or blank part throws, and no parts gives "".
		StringBuilder stringBuilder = new StringBuilder();
		String operatorVal = operator == QueryParser.Operator.AND ? " AND " : " OR " ;
		for(int i =0;i<queries.length;i++){
			if(queries[i]==null || queries[i].trim().equals("")){
				throw new Exception("Query cannot be empty or null");
			}
			if(stringBuilder.length()>0){
				stringBuilder.append(operatorVal);
			}
			stringBuilder.append("("+queries[i]+")");
		}
		return stringBuilder.toString();
	}
	
	public static Query combineQueries(QueryParser.Operator operator,String xmlQueryStr, Query query) throws Exception{
		// The XML string, the built query and the operator all go to XMLWrapperQuery, which
		// decides how they are joined.
		return new XMLWrapperQuery(xmlQueryStr, query, operator);
	}
	
	/**
	 * This will combine queries either with AND or OR operator
	 * @param operator
	 * @param disableCoord
	 * @param queries
	 * @return 
	 */
	public static Query combineQueries(QueryParser.Operator operator, Boolean disableCoord, Query ...  queries){
		// Delegates with isResolverCall false.
		return combineQueries(operator,disableCoord,false,queries);
	}
	
	public static Query combineQueries(QueryParser.Operator operator, Boolean disableCoord, boolean isResolverCall, Query ...  queries){
		// Each query is checked with isEmpty before being added, so a null query, or a boolean or
		// dismax query with no non-empty clause, throws RuntimeException; AND maps to MUST and
		// anything else to SHOULD.
		BooleanQueryInterface booleanQuery = isResolverCall ? ZSQueryUtil.getResolverBooleanQuery(disableCoord) : ZSQueryUtil.getBooleanQuery(disableCoord);
		Occur occurType = operator == QueryParser.Operator.AND ? Occur.MUST : Occur.SHOULD ;
		for(int i =0;i<queries.length;i++){
			if(isEmpty(queries[i])){
				throw new RuntimeException("Query cannot be empty or null");
			}
			booleanQuery.add(queries[i],occurType);
		}
		return booleanQuery.getQuery();
	}
	
	public static Query combineQueriesWithDisMax(float tieBreaker,Query ...  queries){
		// The queries are passed on as given, with no emptiness check.
		return ZSQueryUtil.getDisMaxQuery(Arrays.asList(queries), tieBreaker);
	}
	
	public static Query formDisMaxQuery(float tieBreaker, String fieldName,List<String> fieldValues){
		List<Query> termQueries = new ArrayList<Query>();
		for (String value : fieldValues) {
			// Each value becomes a plain term leaf; unlike combineQueries, no leaf is checked for
			// emptiness and a single value is still wrapped.
			termQueries.add(QueryHelper.formTermQuery(fieldName, value));
		}
		return ZSQueryUtil.getDisMaxQuery(termQueries,tieBreaker);

	}
	
	/**
	 * This will combine queries either with AND or OR operator
	 * @param queries
	 * @return
	 */
	public static Query combineQueries(QueryParser.Operator operator,Query ...  queries){
		// Resolves to the three-argument overload with disableCoord false, so the plain builder is
		// used.
		return combineQueries(operator,false, queries);
	}

	/**
	 * This will combine queries with the given operator after checking if the query is NULL or EMPTY
	 * @param queries
	 * @return
	 */
	public static Query combineQueriesWithEmptyCheck(Query mandatoryQuery, QueryParser.Operator operator, Query ...  queries){
		// The mandatory query must be non-empty, while any optional query that isEmpty reports as
		// empty is dropped silently. If none survive, mandatoryQuery is returned bare; otherwise
		// it is added last under the same Occur as the rest, so with OR it is a SHOULD clause like
		// the others.
		if(isEmpty(mandatoryQuery)){
			throw new RuntimeException("Query cannot be empty or null");
		}
		BooleanQueryInterface booleanQuery = ZSQueryUtil.getBooleanQuery();
		Occur occurType = operator == QueryParser.Operator.AND  ? Occur.MUST : Occur.SHOULD ;
		for(int i =0;i<queries.length;i++){
			if(!isEmpty(queries[i])){
				booleanQuery.add(queries[i],occurType);
			}
		}
		if(isEmpty(booleanQuery.getQuery())){
			return mandatoryQuery;
		}
		booleanQuery.add(mandatoryQuery,occurType);
		return booleanQuery.getQuery();
	}
	
	/**
	 * The document matched by the mainQuery is filtered by the notCriteria
	 * @param mainQuery
	 * @param notCriteria
	 * @return
	 */
	public static Query applyNotCriteria(Query mainQuery, Query notCriteria){
		// Delegates with isResolverFlow false.
		return applyNotCriteria(mainQuery, notCriteria, false);
	}
	
	/**
	 * The document matched by the mainQuery is filtered by the notCriteria
	 * @param mainQuery
	 * @param notCriteria
	 * @return
	 */
	public static Query applyNotCriteria(Query mainQuery, Query notCriteria, boolean isResolverFlow){
		// Same MUST plus MUST_NOT shape as formNOTQuery, with the flag choosing the resolver
		// builder.
		BooleanQueryInterface bqi = isResolverFlow ? ZSQueryUtil.getResolverBooleanQuery() : ZSQueryUtil.getBooleanQuery();
		bqi.add(mainQuery, Occur.MUST);
		bqi.add(notCriteria, Occur.MUST_NOT);
		return bqi.getQuery();
	}
	
	public static Occur getOccur(QueryParser.Operator operator)
	{
		// AND maps to MUST; OR and null both map to SHOULD.
		if(operator == QueryParser.Operator.AND) return Occur.MUST;
		return Occur.SHOULD;
	}
	
	/**
	 * Parses XML file(Stream) and returns corresponding Document object
	 * @param pXmlFile
	 * @return
	 * @throws ParserException
	 */
	public static org.w3c.dom.Document parseXML(InputStream pXmlFile) throws ParserException
    {
		// Getting the builder and parsing are wrapped separately so the ParserException message
		// names the stage that failed, with the original exception kept as the cause.
		DocumentBuilder db = null;
		try
		{
			db = SecurityUtil.getDocumentBuilder();
		}
		catch (Exception se)
    	{
    		throw new ParserException("XML Parser configuration error", se);
    	}

        org.w3c.dom.Document doc = null;  
        try
        {
            doc = db.parse(pXmlFile);
        }
        catch (Exception se)
        {
        	throw new ParserException("Error parsing XML stream:", se);
        }
       return doc;
    }
	
	/**
     * Checks whether the query is empty
     * @param query
     * @return
     */
    public static boolean isEmpty(Query query){
    	// A null query counts as empty. A boolean query is empty when it has no clauses or every
    	// clause is itself empty, checked recursively, and a dismax query is tested the same way
    	// over its disjuncts. A boolean holding an empty boolean and a TermQuery is non-empty
    	// because of the TermQuery. Any other type, such as TermQuery or MatchAllDocsQuery, is
    	// non-empty.
    	BooleanQueryInterface bqi = ZSQueryUtil.isInstanceOfBooleanQuery(query);
        if(query == null){
            return true;
        }
        if(bqi != null){
            if(!bqi.clauses().isEmpty()){
               for(BooleanClause clause : bqi.clauses()){
                   if(!isEmpty(clause.getQuery())){
                       return false;
                   }
               }
            }
            return true;
        }
        else if(query instanceof DisjunctionMaxQuery){
            if(!((DisjunctionMaxQuery)query).getDisjuncts().isEmpty()){
               for(Query clause : ((DisjunctionMaxQuery)query).getDisjuncts()){
                   if(!isEmpty(clause)){
                       return false;
                   }
               }
            }
            return true;
        }
        return false;
    }
	
}
