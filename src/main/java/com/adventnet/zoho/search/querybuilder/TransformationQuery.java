/*
 * Builds a Lucene query that expands multi-token abbreviation matches from GlobalDictionary into
 * their stored transformations, and keeps every other token as a required term.
 * getTransformationQuery walks the tokens and asks checkForAbbreviations where a match ends. It
 * passes each match to applyTransformation, which builds alternatives for each field. One shared
 * instance is exposed through getInstance.
 */
package com.adventnet.zoho.search.querybuilder;

import com.adventnet.zoho.search.lucene.ZSQueryUtil;
import com.adventnet.zoho.search.lucene.luceneinterface.BooleanQueryInterface;
import com.adventnet.zoho.search.util.QueryUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.Query;

public class TransformationQuery {

	private static final Logger LOGGER = Logger.getLogger(TransformationQuery.class.getName());

	public static TransformationQuery getInstance() {
		return INSTANCE;
	}

	private static final TransformationQuery INSTANCE = new TransformationQuery();

	TransformationQuery() {

	}

	/**
	 * Returns null when no match spans more than one token, or when anything throws. Example:
	 * tokens ["new", "york", "hotel"] with a match from 0 to 1 give "new|york". i then jumps to 1,
	 * so the loop resumes at "hotel", which becomes a plain term clause. Every clause is MUST.
	 */
	public Query getTransformationQuery(String[] whitespaceAnalyzedTokens, boolean wildcardPresent, boolean enableOR, HashMap defaultFieldVsBoostMap) throws IOException {
		BooleanQueryInterface transformationQuery = ZSQueryUtil.getBooleanQuery();
		String modifiedSearchQuery = "";
		boolean tranFormationPresent = false;
		try {
			for (int i = 0; i < whitespaceAnalyzedTokens.length; i++) {
				DictionaryDataProvider.EndPosAndSynonymId endPosAndSynonymId = getEndPosAndSynonymId(whitespaceAnalyzedTokens, i);

				int endPos = endPosAndSynonymId.endPos;
				// An endPos of -1 means no match, and an endPos equal to i is a one-token match;
				// both cases fall through to plain token handling.
				if (endPos != -1 && i != endPos) {
					tranFormationPresent = true;
					String tempString = "";
					String[] temp = new String[endPos - i + 1];
					int j = i;
					int k = 0;
					while (j <= endPos) {
						tempString += whitespaceAnalyzedTokens[j];
						if (j+1 <= endPos) {
                            tempString += "|";
                        } else {
						    tempString += " ";
						}
						temp[k] = whitespaceAnalyzedTokens[j];
						j++;
						k++;
					}
					if (endPos != -1) {
					    i = endPos;
					}

					modifiedSearchQuery += tempString;
					tempString = tempString.trim();
					// Only the first synonym id of the match is used.
					int transformationId = endPosAndSynonymId.synonymIds.get(0);
					String[] transformationData = getTransformationData(transformationId);
					Query tempQuery = applyTransformation(tempString, defaultFieldVsBoostMap, transformationData);
					transformationQuery.add(tempQuery, BooleanClause.Occur.MUST);
				} else {
					Query tempQuery;
					// When a wildcard is present, only the last token becomes a prefix query
					// across the fields.
					if (wildcardPresent && i == whitespaceAnalyzedTokens.length -1) {
						tempQuery = QueryHelper.formMultiFieldsPrefixQuery(defaultFieldVsBoostMap, whitespaceAnalyzedTokens[i]);
					} else {
						tempQuery = QueryHelper.formMultiFieldsTermQuery(defaultFieldVsBoostMap, whitespaceAnalyzedTokens[i].trim());
					}
					transformationQuery.add(tempQuery, BooleanClause.Occur.MUST);
				}
			}

			if (!tranFormationPresent) {
				return null;
			}
			return transformationQuery.getQuery();
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception in transformation query ==== ", (Throwable)ex);
			return null;
		}
	}

	public String[] getTransformationData(int transformationId) {
		return GlobalDictionary.getInstance().getSynonymData(transformationId);
	}

	public DictionaryDataProvider.EndPosAndSynonymId getEndPosAndSynonymId(String[] whitespaceAnalyzedTokens, int i) {
		return GlobalDictionary.getInstance().checkForAbbreviations(whitespaceAnalyzedTokens, i);
	}


	/**
	 * Each field's boost is multiplied by QueryUtil.splitJoinBoost. The original words ANDed
	 * together and each transformation are SHOULD alternatives carrying that boost. A
	 * transformation is a phrase when it contains "|", otherwise a single term. The per-field
	 * groups are combined as SHOULD clauses.
	 */
	private Query applyTransformation(String tempString, HashMap<String, Float> defaultFieldVsBoostMap, String[] transformationData) {
		BooleanQueryInterface finalQuery = ZSQueryUtil.getBooleanQuery(true);
		String[] originalWords = tempString.split("\\|");
		Iterator<Map.Entry<String, Float>> it = defaultFieldVsBoostMap.entrySet().iterator();
		while (it.hasNext()) {
			BooleanQueryInterface transformedQueryForField = ZSQueryUtil.getBooleanQuery();
			Map.Entry<String, Float> pair = it.next();
			String field = pair.getKey();
			Float boost = pair.getValue() * QueryUtil.splitJoinBoost;

			Query orgQuery = QueryHelper.formBooleanQuery(QueryParser.Operator.AND, field, originalWords);
			orgQuery = ZSQueryUtil.setBoost(orgQuery, boost);
			transformedQueryForField.add(orgQuery, BooleanClause.Occur.SHOULD);
			for (String trans : transformationData) {
				Query tempQuery;
				if (trans.contains("|")) {
					String[] splitWords = trans.split("\\|");
					tempQuery = QueryHelper.formPhraseQuery(field, splitWords);
				} else {
					tempQuery = QueryHelper.formTermQuery(field, trans);
				}
				tempQuery = ZSQueryUtil.setBoost(tempQuery, boost);
				transformedQueryForField.add(tempQuery, BooleanClause.Occur.SHOULD);
			}
			finalQuery.add(transformedQueryForField.getQuery(), BooleanClause.Occur.SHOULD);
		}
		return finalQuery.getQuery();
	}
}
