package com.adventnet.zoho.search.synonym;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Range;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds synonyms for each original term, each tied to a token span. Overlapping spans are resolved
 * on add, so toJSON emits one entry per surviving span.
 */
public class SynonymData 
{
	private Map<String,List<Synonym>> termVsSynonymMap = new HashMap<>();
	
	/**
	 * Positions -1,-1 mark a synonym that covers the whole term.
	 */
	public void add(String term, String [] synonyms) throws Exception
	{
		add(term,term,synonyms,-1,-1);
	}
	
	/**
	 * An existing entry whose span overlaps the new one is merged when the spans are identical. It
	 * is dropped when it is shorter, or equally long but starting later, and kept otherwise; a kept
	 * entry leaves the new one out and the others unchanged.
	 * Example: existing 0..1 and new 1..3 overlap at 1; the existing span is shorter, so it is
	 * replaced.
	 */
	public void add(String originalTerm, String matchingTerm, String [] synonyms, int startPos, int endPos) 
	{
		List<Synonym> finalSynonymList = new ArrayList<>();
		boolean isToAdd = false;
		boolean isKeptOverlap = false;
		if(termVsSynonymMap.containsKey(originalTerm))
		{
			Iterator<Synonym> iterator = termVsSynonymMap.get(originalTerm).iterator();
			while(iterator.hasNext())
			{
				Synonym synonym = iterator.next();
				if(isPosExists(startPos,endPos,synonym))
				{
					if(synonym.startPos == startPos && synonym.endPos == endPos)
					{
						//adding synonym to start_pos and end_pos with existing synonym present in same startPos and endPos of existing Synonym object
						List<String> newSynonymList = new ArrayList<>(synonym.synonymList);
						for (String newSynonym : synonyms) {
							newSynonymList.add(newSynonym);
						}
						// The merged array replaces the argument and the old entry is not carried
						// over, so the new entry holds both lists.
						synonyms=newSynonymList.toArray(new String[0]);				
						isToAdd = true;
					}
					else
					{
						int existingLen = synonym.endPos - synonym.startPos;
						int currentLen = endPos - startPos;
						if(existingLen<currentLen || (existingLen==currentLen && startPos < synonym.startPos))
						{
							isToAdd = true; 
						}
						else
						{
							isKeptOverlap = true;
							finalSynonymList.add(synonym);
						}
					}
				}
				else
				{
					isToAdd = true;
					finalSynonymList.add(synonym);
				}
			}
		}
		else
		{
			isToAdd = true;
		}
		if(isToAdd && !isKeptOverlap)
		{
			Synonym newSynonym = new Synonym(originalTerm, matchingTerm);
			newSynonym.add(synonyms, startPos, endPos);
			finalSynonymList.add(newSynonym);
		}
		// The list is rebuilt on every call, so dropped entries vanish from the map. When a longer
		// overlapping entry is kept, the new entry is not added and the old list stays as it was.
		if(!isKeptOverlap)
		{
			termVsSynonymMap.put(originalTerm, finalSynonymList);
		}
	}
	
	/**
	 * The range is inclusive and between() orders its bounds. The existing entry's whole span is
	 * tested against it.
	 */
	private boolean isPosExists(int startPos, int endPos, Synonym synonym)
	{
		Range<Integer> range = Range.between(startPos, endPos);
		return range.isOverlappedBy(Range.between(synonym.startPos, synonym.endPos));
	}

	public Map<String,List<Synonym>> getTermVsSynonymMap()
	{
		return this.termVsSynonymMap;
	}
	
	public boolean isNotEmpty()
	{
		return termVsSynonymMap.size()>0;
	}
	
	private class Synonym
	{
		private List<String> synonymList = new ArrayList<>();
		private int startPos;
		private int endPos;
		private String matchingTerm;
		private String originalTerm;
		Synonym(String originalTerm, String matchingTerm)
		{
			this.originalTerm = originalTerm;
			this.matchingTerm = matchingTerm;
		}
		/**
		 * Counts pipe-separated tokens, e.g. "new|york" gives 2.
		 */
		public int getOriginalTermLength()
		{
			return this.originalTerm.split("\\|").length;
		}
		/**
		 * Skips values equal to the matching term (ignoring case) and exact repeats. Positions are
		 * overwritten on each call.
		 */
		public void add(String [] synonyms,int startPos, int endPos)
		{
			for (String synonym : synonyms) 
			{
				if(!synonym.equalsIgnoreCase(this.matchingTerm) && !synonymList.contains(synonym))
				{
					synonymList.add(synonym);
				}
			}
			this.startPos = startPos;
			this.endPos = endPos;
		}
		
	}

	public JSONObject toJSON() 
	{
		JSONObject termVsSynonymArray = new JSONObject();
		Iterator<String> termIterator = termVsSynonymMap.keySet().iterator();
		while(termIterator.hasNext())
		{
			String term = termIterator.next();
			List<Synonym> synonymList = termVsSynonymMap.get(term);
			JSONArray synonymArray = new JSONArray();
			Iterator<Synonym> synonymIterator = synonymList.iterator();
			while(synonymIterator.hasNext())
			{
				Synonym synonym = synonymIterator.next();
				// Entries whose synonyms were all filtered out are not emitted.
				if(synonym.synonymList.size() > 0)
				{
					JSONArray synonymValueArray = new JSONArray(synonym.synonymList);
					JSONObject synonymObj = new JSONObject();
					synonymObj.put("s", synonymValueArray);
					// E.g. "new|york" with span 0..1 spans the whole term and is written without
					// positions.
					int startPos = synonym.startPos;
					int endPos = synonym.endPos;
					// a synonym spanning the whole original term carries no positions
					if(synonym.startPos == 0 && synonym.getOriginalTermLength() == synonym.endPos+1)
					{
						startPos = -1;
						endPos = -1;
					}
					if(startPos != -1 && endPos != -1)
					{
						//synonym does have start pos and end pos value
						synonymObj.put("s_pos", startPos);
						synonymObj.put("e_pos", endPos);
					}
					synonymArray.put(synonymObj);
				}
			}
			// Terms left with no entries are omitted from the output.
			if(synonymArray.length() > 0)
			{
				termVsSynonymArray.put(term, synonymArray);
			}
		}
		return termVsSynonymArray;
	}
}
