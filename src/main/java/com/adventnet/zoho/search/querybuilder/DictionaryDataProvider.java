/*
 * Finds multi-token dictionary matches in a token array using the DataTrie from a subclass's
 * DataTrieHolder. checkForAbbreviations walks the tokens from a start index, intersecting the id
 * lists the trie returns for successive token positions, and records every span that still shares
 * ids. validateSynonym then tries those spans longest first, asking the subclass's isValidSynonym
 * to accept one id. The result is the inclusive end token index with the single accepted id, or -1
 * with null when nothing matches.
 */
package com.adventnet.zoho.search.querybuilder;

import com.adventnet.zoho.search.querybuilder.dataholder.DataTrie;
import com.adventnet.zoho.search.querybuilder.dataholder.DataTrieHolder;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class DictionaryDataProvider
{

	public abstract boolean isValidSynonym(Integer ansSynId, String[] tokens, int startPos, int endPos);

	public abstract DataTrieHolder getDataTrieHolder();

	public DataTrie getDataTrie()
	{
		return getDataTrieHolder().getDataTrie();
	}

	public boolean isDataLoadSuccessful()
	{
		return (getDataTrieHolder().isLoadSuccess());
	}

	/**
	 * With no trie loaded every word counts as present; otherwise the lookup uses the lowercased
	 * word over its full length.
	 */
	public boolean hasWord(String word)
	{
		DataTrie trie = getDataTrie();
		if (trie != null){
			word = word.toLowerCase();
			return trie.hasWord(word.toCharArray(),0,word.length());
		}

		return true;
	}

	/**
	 * endPos is exclusive in the span list built by checkForAbbreviations, but it is an inclusive
	 * end index, or -1, in the value handed back to callers.
	 */
	public static class EndPosAndSynonymId
	{

		public int endPos;
		public ArrayList<Integer> synonymIds;

		public EndPosAndSynonymId(int endPos, ArrayList synonymIds)
		{
			this.endPos = endPos;
			this.synonymIds = synonymIds;
		}
	}

	public EndPosAndSynonymId checkForAbbreviations(String[] tokens, int startIndex)
	{

		DataTrie trie = getDataTrie();
		int pos = 0;
		ArrayList<Integer> lastDocIds = null;
		// The first token is looked up at trie position 0, and pos advances by one for each
		// following token.
		ArrayList<Integer> prevList = trie.getDocIds(tokens[startIndex], pos++);
		ArrayList<EndPosAndSynonymId> shortToLongSpanMatches = new ArrayList<>();
		if (prevList == null)
			return new EndPosAndSynonymId(-1, lastDocIds);

		// Clones so that retainAll below narrows a private copy rather than the list getDocIds
		// returned; each recorded span also gets its own clone so that later narrowing cannot
		// change it.
		prevList = (ArrayList) prevList.clone();
		lastDocIds = prevList;
		shortToLongSpanMatches.add(new EndPosAndSynonymId(startIndex + 1, (ArrayList) lastDocIds.clone()));
		for (int i = startIndex + 1; i < tokens.length
				&& (prevList.size() > 0); i++)
		{
			ArrayList<Integer> currList = trie.getDocIds(tokens[i], pos++);
			if (currList == null)
			{
				// If the token right after startIndex has no ids or shares none, only a one-token
				// span exists and -1 is returned without validating it. A one-token span is
				// validated only when startIndex is the last token and the loop never runs.
				if ((i - 1) == startIndex)
				{
					return new EndPosAndSynonymId(-1, null);
				}
				else
				{
					return validateSynonym(shortToLongSpanMatches, tokens, startIndex);
				}
			}
			// Example: ids [3,7] for "new" and [7,9] for "york" leave [7], recorded with end 2; if
			// "city" then shares nothing, spans (1,[3,7]) and (2,[7]) go to validateSynonym.
			prevList.retainAll(currList);
			if (prevList.size() > 0)
			{
				lastDocIds = (ArrayList) prevList.clone();
				shortToLongSpanMatches.add(new EndPosAndSynonymId(i + 1, (ArrayList) lastDocIds.clone()));
			}
			else if (prevList.size() == 0)
			{
				if (startIndex == (i - 1))
					return new EndPosAndSynonymId(-1, null);
				else
					return validateSynonym(shortToLongSpanMatches, tokens, startIndex);
			}
		}
		return validateSynonym(shortToLongSpanMatches, tokens, startIndex);

	}

	private EndPosAndSynonymId validateSynonym(ArrayList<EndPosAndSynonymId> shortToLongSpanMatches, String[] tokens, int startIndex)
	{
		int size = shortToLongSpanMatches.size();

		// Walks from the longest span down, so in the example isValidSynonym(7, tokens, 0, 1) is
		// tried before the one-token span. The first accepted id wins, and that span's list is cut
		// down to just this id.
		for (int index = size - 1; index >= 0; index--)
		{
			EndPosAndSynonymId endPosAndSynonymId = shortToLongSpanMatches.get(index);
			ArrayList lastDocIds = endPosAndSynonymId.synonymIds;
			int endPos = endPosAndSynonymId.endPos;
			Iterator iterator = lastDocIds.iterator();
			if (lastDocIds != null && lastDocIds.size() > 0)
			{
				while (iterator.hasNext())
				{
					int synId = (Integer) iterator.next();
					boolean isValid = isValidSynonym(synId, tokens, startIndex, endPos - 1);
					if (isValid)
					{
						lastDocIds.clear();
						lastDocIds.add(synId);
						return new EndPosAndSynonymId(endPos - 1, lastDocIds);
					}

				}

			}
		}

		return new EndPosAndSynonymId(-1, null);
	}

	/**
	 * Splits data such as "new|york,nyc" on commas into alternatives and each alternative on
	 * pipes. An alternative matches only if it has exactly endIndex - startIndex + 1 parts, each
	 * equal case-sensitively to the token in that inclusive range. With tokens new, york and range
	 * 0..1, the first alternative matches and true is returned.
	 */
	protected boolean validate(String[] tokens, int startIndex, int endIndex, String data)
	{
		String[] dataArr = data.split(",");
		for (String temp : dataArr)
		{
			String[] array = temp.split("\\|");
			if (array.length == (endIndex - startIndex + 1))
			{
				boolean isValid = true;
				for (int i = startIndex, j = 0; (j < array.length) && (i <= endIndex); i++, j++)
				{
					if (!(array[j].equals(tokens[i])))
					{
						isValid = false;
						break;
					}
				}
				if (isValid)
					return true;
			}
		}
		return false;
	}

}
