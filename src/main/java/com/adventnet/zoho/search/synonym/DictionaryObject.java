/*
 * Builds an in-memory synonym dictionary. Each added synonym line gets the next integer id,
 * starting at 1, and that id is stored both in the trie and in a map from id to the line and its
 * SynonymType. Lookups by id read the line according to its type: UNI and BI lines have the form
 * key=values, while SET lines are a plain comma-separated list. getSynonymData returns what a
 * matched term expands to. isValidSynonym checks whether the matched tokens are really the key or
 * one of the values.
 */
package com.adventnet.zoho.search.synonym;

import com.adventnet.zoho.search.querybuilder.DictionaryDataProvider;
import com.adventnet.zoho.search.querybuilder.dataholder.DataTrieBuilder;
import com.adventnet.zoho.search.querybuilder.dataholder.DataTrieHolder;

import java.util.HashMap;
import java.util.StringJoiner;

public class DictionaryObject extends DictionaryDataProvider {

	private HashMap<Integer, SynonymData> synonymMap = new HashMap<>();

	private DataTrieHolder dataTrieHolder;

	private int id = 1;

	public DictionaryObject() {
		this.dataTrieHolder = new DataTrieHolder();
	}

	public void add(SynonymType type, String line, String trieData, boolean isRecursive) {
		dataTrieHolder.add(id, DataTrieBuilder.InsertCase.SYNONYM, trieData, isRecursive);
		// The trie and the map must receive the same id; the post-increment keeps them equal and
		// then moves on to the next id.
		synonymMap.put(id++, new SynonymData(type, line));
	}

	class SynonymData {
		SynonymType type;
		String line;

		public SynonymData(SynonymType type, String line) {
			this.type = type;
			this.line = line;
		}

		public SynonymType getType() {
			return type;
		}
		public String getLine() {
			return line;
		}
	}

	public String getSynonymData(int id, String matchingTerm) {
		SynonymData synonymData = synonymMap.get(id);
		if (synonymData == null) {
			return null;
		}
		SynonymType type = synonymData.getType();
		String line = synonymData.getLine();

		switch (type) {
		case UNI:
		case BI:
			// A limit of 2 keeps any later '=' inside the values. For "tv=television,telly", the
			// term "tv" returns "television,telly". Any other term returns "tv" for BI and null
			// for UNI.
			String[] entryArray = line.split("=", 2);
			String key = entryArray[0].trim();
			String values = entryArray[1];
			if(key.equalsIgnoreCase(matchingTerm))
			{
				return values;
			}
			else {
				if(type == SynonymType.BI) {
					return key;
				}
			}
			break;
		// A SET has no direction, so the whole list is returned whichever member matched.
		case SET:
			return line;
		default:
			break;
		}
		return null;
	}

	public int getSynonymSize() {
		return synonymMap.size();
	}

	@Override
	public DataTrieHolder getDataTrieHolder() {
		return dataTrieHolder;
	}

	@Override
	public boolean isValidSynonym(Integer synonymId, String[] tokens, int startIndex, int endIndex) {
		SynonymData synonymData = synonymMap.get(synonymId);
		if(synonymData == null) {
			return false;
		}
		String line = synonymData.getLine();
		SynonymType type = synonymData.getType();

		StringJoiner matchingTermJoiner = new StringJoiner("|");
		// Tokens from startIndex to endIndex inclusive are joined with '|'. A multi-word key
		// therefore matches only if it is stored with '|' between its words.
		for(int i=startIndex; i<endIndex+1; i++) {
			matchingTermJoiner.add(tokens[i]);
		}
		String matchingTerm = matchingTermJoiner.toString();

		switch (type) {
		case UNI:
		case BI:
			String[] entryArray = line.split("=", 2);
			String key = entryArray[0].trim();
			if(key.equalsIgnoreCase(matchingTerm)) {
				return true;
			} else if(type == SynonymType.BI) {
				String values = entryArray[1];
				return isValid(values, matchingTerm);
			}
			break;
		case SET:
			return isValid(line, matchingTerm);
		default:
			break;
		}
		return false;
	}

	/**
	 * Each comma-separated value is compared case-insensitively. Values are not trimmed, so "a, b"
	 * does not match "b".
	 */
	private boolean isValid(String values, String matchingTerm) {
		String[] valueArray = values.split(",");
		for(String value : valueArray) {
			if(value.equalsIgnoreCase(matchingTerm)) {
				return true;
			}
		}
		return false;
	}
}
