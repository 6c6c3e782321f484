/*
 * Finds synonyms for '|'-separated query terms in a dictionary and records each hit in a
 * SynonymData. At every token position it first asks the dictionary for a multi-token abbreviation
 * match. When that match spans more than one token, it records the span's synonym ids and skips
 * past it; otherwise it looks up the single token in the dictionary's trie. Each id becomes a
 * comma-separated synonym string, taken from a GlobalDictionary or from a DictionaryObject that
 * picks the expansion by the matched text. Non-empty strings are split and added along with the
 * term, the matched text and its token span.
 */
package com.adventnet.zoho.search.synonym;

import com.adventnet.zoho.search.querybuilder.DictionaryDataProvider;
import com.adventnet.zoho.search.querybuilder.GlobalDictionary;
import com.adventnet.zoho.search.querybuilder.dataholder.DataTrie;
import com.adventnet.zoho.search.querybuilder.dataholder.DataTrieNode;

import java.util.ArrayList;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonSynonymSearchUtil {

	private static final Logger LOGGER = Logger.getLogger(CommonSynonymSearchUtil.class.getName());

	public static void loadDataFromTrie( DictionaryDataProvider dictionary, String[] keyList, SynonymData synonymData ) {
		DataTrie trie = dictionary.getDataTrie();
		for (String term : keyList) {
			// Tokens in a term are separated by '|', so "new|york|city" gives three tokens.
			String[] inputTokens = term.split("\\|");

			int startPos = -1;
			for (int i = 0; i < inputTokens.length; i++) {
				DictionaryDataProvider.EndPosAndSynonymId endPosAndSynonymId = dictionary.checkForAbbreviations(inputTokens, i);
				int endPos = endPosAndSynonymId.endPos;
				// A match that starts and ends at the same token is handled by the single-token
				// trie lookup below, not as a phrase.
				if((endPos != -1) && i != endPos) {
					String tempString = "";
					int j = i, k = 0;
					while(j <= endPos) {
						tempString = tempString + inputTokens[j];
						if(j + 1 <= endPos)
							tempString = tempString + "|";
						else
							tempString = tempString + " ";
						j++;
						k++;
					}
					if(endPos != -1) {
						startPos = i;
						// Setting i to endPos makes the loop's i++ resume after the phrase. For
						// "a|b|c" with a match over 0..1, the next token checked is index 2.
						i = endPos;
					}
					if(tempString.contains("|")) {
						ArrayList<Integer> transformationIds = endPosAndSynonymId.synonymIds;
						addResult(dictionary, transformationIds, term, startPos, endPos, synonymData);
					}
				} else {
					DataTrieNode dataTrieNode = trie.getLastNodeOfToken(inputTokens[i]);
					if (dataTrieNode != null && dataTrieNode.getDataTrieMetaData() != null) {
						ArrayList<Integer> synonymIds = dataTrieNode.getDataTrieMetaData().getSynonymId();
						int pos = -1;
						// For a single-token term the position stays -1, which makes addResult use
						// the whole term as the matching text.
						if(inputTokens.length > 1) {
							pos = i;
						}
						addResult(dictionary, synonymIds, term, pos, pos, synonymData);
					}
				}
			}
		}
	}

	private static void addResult( DictionaryDataProvider dictionaryImpl, ArrayList<Integer> synonymIds, String originalTerm, int startPos, int endPos, SynonymData synonymData ) {
		String matchingTerm;
		// The span is inclusive: term "a|b|c" with span 1..2 gives the matching term "b|c".
		if (startPos != -1 && endPos != -1) {
			String[] inputTokens = originalTerm.split("\\|");
			StringJoiner stringJoiner = new StringJoiner("|");
			for (int j = startPos; j <= endPos; j++) {
				stringJoiner.add(inputTokens[j]);
			}
			matchingTerm = stringJoiner.toString();
		} else {
			matchingTerm = originalTerm;
		}
		for (int id : synonymIds) {
			String synonyms;
			if (dictionaryImpl instanceof GlobalDictionary) {
				GlobalDictionary globalDictionary = (GlobalDictionary) dictionaryImpl;
				synonyms = globalDictionary.getSynonymDataAsString(id);
			} else {
				DictionaryObject dictionary = (DictionaryObject) dictionaryImpl;
				// A DictionaryObject needs the matched text to decide which side of a key=values
				// line to return.
				synonyms = dictionary.getSynonymData(id, matchingTerm);
			}
			LOGGER.log(Level.FINE, "Original Term: {0}, MatchingTerm: {1}, "
					+ "StartPos: {2}, EndPos: {3}, Synonyms: {4}", new Object[]{originalTerm,
				matchingTerm, startPos, endPos, synonyms});
			addSynonymResult( originalTerm, matchingTerm, synonyms, startPos, endPos, synonymData );
		}
	}

	public static void addSynonymResult( String originalTerm, String matchingTerm, String synonyms, int startPos, int endPos, SynonymData synonymData ) {
		// Null or blank synonym strings add nothing to the result.
		if(synonyms == null || synonyms.trim().isEmpty()) {
			return;
		}
		String[] synonymArray = synonyms.split(",");
		synonymData.add(originalTerm, matchingTerm, synonymArray, startPos, endPos);
	}
}
