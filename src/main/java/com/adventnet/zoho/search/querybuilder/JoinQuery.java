/*
 * Builds alternative queries in which adjacent tokens are glued back together, so that for example
 * "note book" also searches "notebook". formJoinQuery gives null for fewer than two tokens and one
 * fully joined variant for two tokens. For three to five tokens it gives one variant per eligible
 * adjacent pair, and each variant is added as an optional clause. Longer inputs get an empty join
 * query. Every term is built by QueryHelper.formMultiFieldsTermQuery with splitJoinBoost.
 */
package com.adventnet.zoho.search.querybuilder;

import com.adventnet.zoho.search.lucene.ZSQueryUtil;
import com.adventnet.zoho.search.lucene.luceneinterface.BooleanQueryInterface;
import com.adventnet.zoho.search.util.QueryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.Query;

public abstract class JoinQuery {
	private static final Logger LOGGER=Logger.getLogger(JoinQuery.class.getName());
	private static Pattern joinPattern=Pattern.compile("[a-zA-Z0-9]+");
	private static Pattern numericPattern=Pattern.compile("[0-9]+");
	/**
	 * Inputs with more tokens than this get no per-pair variants.
	 */
	private final static int UPPER_BOUND=5;
	public static Query formJoinQuery(ArrayList<String> tokens,HashMap<String,Float> defaultFieldVsMap,boolean enableOR,int minShouldMatch)
	{
		BooleanClause.Occur occur;
		if(enableOR) {
		occur=BooleanClause.Occur.SHOULD;
		}else {
			occur=BooleanClause.Occur.MUST;
		}
		try {
			// Zero or one token yields null, not an empty query.
			if(tokens.size()<=1) {
				return null;
			}
			BooleanQueryInterface joinQuery=ZSQueryUtil.getBooleanQuery(true);
			// With two tokens, "note" and "book" become one required term "notebook", unless both
			// are numeric (see combineAllTokens).
			if(tokens.size()==2) {
				Query combineTokenQuery=combineAllTokens(tokens, defaultFieldVsMap);
				joinQuery.add(combineTokenQuery,BooleanClause.Occur.SHOULD);
				return joinQuery.getQuery();
			}
			ArrayList<String> temp=new ArrayList<>(tokens);
			if(tokens.size()<=UPPER_BOUND) {
				for(int i=0;i<tokens.size()-1;i++) {
					String currentString=temp.get(i);
					String nextString=temp.get(i+1);

					Matcher numericPatternMatcher1=numericPattern.matcher(currentString);
					Matcher numericPatternMatcher2=numericPattern.matcher(nextString);
					// Two numbers side by side, such as "12" and "34", are never joined.
					if(numericPatternMatcher1.matches() && numericPatternMatcher2.matches()) {
						continue;
					}

					Matcher joinPatternMatcher1=joinPattern.matcher(currentString);
					Matcher joinPatternMatcher2=joinPattern.matcher(nextString);
					// Both tokens must be only letters or digits, and neither may be exactly AND,
					// OR or NOT in upper case, so boolean operators stay unjoined.
					if(joinPatternMatcher1.matches() && joinPatternMatcher2.matches() && !(currentString.matches("AND")) && 
							!(currentString.matches("OR")) && !(currentString.matches("NOT")) && !(nextString.matches("AND")) 
							&& !(nextString.matches("OR")) && !(nextString.matches("NOT"))) {
						BooleanQueryInterface booleanQuery=ZSQueryUtil.getBooleanQuery();
						// For "new york city", i = 0 makes the variant "newyork" plus "city", and
						// i = 1 makes "new" plus "yorkcity".
						temp.set(i, currentString+nextString);
						temp.remove(i+1);

						Query tempQuery;
						for(String s : temp) {
							tempQuery=QueryHelper.formMultiFieldsTermQuery(defaultFieldVsMap,s,QueryUtil.splitJoinBoost);
							booleanQuery.add(tempQuery,occur);
						}
						if(minShouldMatch>0) {
							// The variant has one term fewer than the input, so the required match
							// count drops by one; a value of 1 becomes 0.
							booleanQuery.setMinimumNumberShouldMatch(minShouldMatch-1);
						}
						joinQuery.add(booleanQuery.getQuery(),BooleanClause.Occur.SHOULD);
						// Reset so that the next variant merges only its own pair and that index i
						// still lines up with the original tokens.
						temp=new ArrayList<>(tokens);
					}
				}
				return joinQuery.getQuery();
			}
			return joinQuery.getQuery();
		}
		catch(Exception e) {
			// Any failure during construction yields null rather than a partial query.
			LOGGER.log(Level.INFO,"Exception-join-query-formation-> {0}",e);
			return null;
		}
	}
	/*
	 Joins all tokens into one term, but starts a new term between two consecutive numeric tokens
	 so that separate numbers are not merged into one. Every resulting term is required.
	 */
	private static Query combineAllTokens(ArrayList<String> tokens,HashMap<String,Float> defaultFieldVsMap)
	{

		BooleanQueryInterface query=ZSQueryUtil.getBooleanQuery();
		StringBuilder combinedString=new StringBuilder();
		String prev="";
		ListIterator<String> tokenListIterator=tokens.listIterator();
		while(tokenListIterator.hasNext())
		{
			String token=tokenListIterator.next();
			// The empty-prev check stops the first token from closing an empty term; "a","12","34"
			// gives the terms "a12" and "34".
			if(!prev.equals("") && numericPattern.matcher(prev).matches() && numericPattern.matcher(token).matches())
			{
				query.add(QueryHelper.formMultiFieldsTermQuery(defaultFieldVsMap,combinedString.toString(),QueryUtil.splitJoinBoost),
						BooleanClause.Occur.MUST);
				combinedString=new StringBuilder();
			}
			combinedString.append(token);
			prev=token;
		}
		if(combinedString.toString().length()>0)
		{
			query.add(QueryHelper.formMultiFieldsTermQuery(defaultFieldVsMap,combinedString.toString(),QueryUtil.splitJoinBoost),
					BooleanClause.Occur.MUST);
		}
		return query.getQuery();
	}



}
