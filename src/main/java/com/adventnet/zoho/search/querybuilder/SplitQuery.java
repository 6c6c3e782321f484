/*
 * Breaks one search word into candidate sub-word sequences and turns each sequence into a query
 * string. populateSplitDataToBuilder calls decompose and then buildQuery. decompose splits
 * letter-only words against the dictionary, through splitQueryWord, checkSplitPossiblity and
 * getTopSplitsWithout2Char. For alphanumeric words it also splits at letter/digit boundaries.
 * buildQuery joins each split into an AND group or a dotted phrase. splitQueryWord loads the
 * dictionary trie into the shared static wordSet, and checkSplitPossiblity reads it from there.
 */
package com.adventnet.zoho.search.querybuilder;

import com.adventnet.zoho.search.querybuilder.dataholder.DataTrie;
import com.adventnet.zoho.search.querybuilder.dataholder.DataTrieMetaData;
import com.adventnet.zoho.search.util.SearchDFSConstants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SplitQuery {
    private static final Logger LOGGER = Logger.getLogger(SplitQuery.class.getName());
    /**
     * Dictionary trie, reloaded from GlobalDictionary on each splitQueryWord call and read during
     * the recursion in checkSplitPossiblity.
     */
    private static DataTrie wordSet;
    protected static Pattern alphaPattern = Pattern.compile("[a-zA-Z]+");
    protected static Pattern alphaNumericPattern = Pattern.compile("[a-zA-Z0-9]+");
    /**
     * Orders probability keys from highest to lowest, so iterating a TreeMap built with it meets
     * the most likely split first; a 0.0f key sorts after every positive key.
     */
    protected static Comparator<Float> descendingComparator = new Comparator<Float>() {
        public int compare(Float o1, Float o2) {
            return o2 > o1 ? 1 : o2 == o1 ? 0 : -1;
        }
    };
    
    /**
     * Term gets an entry only when at least one query string was produced. Any exception, such as
     * a null dictionary, is logged and swallowed.
     */
    public static void populateSplitDataToBuilder(String term, HashMap<String, String[]> splitDataMap, boolean isPhrase) {
        try {
            ArrayList<String> builder = new ArrayList<>();
            decomposeAndBuildQuery(term, builder, isPhrase);
            if (builder.size() > 0) {
                splitDataMap.put(term, builder.toArray(new String[builder.size()]));
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "search string may contain only special characters", e);
        }
    }
    
    public static void decomposeAndBuildQuery(String searchStr, ArrayList<String> builder, boolean isPhrase) throws Exception {
        ArrayList<ArrayList<String>> resultList = decompose(searchStr, isPhrase);
        buildQuery(searchStr, resultList, builder, isPhrase);
    }
    
    /**
     * Letter-only terms get dictionary splits only within the configured length range.
     * Alphanumeric terms also get a letter/digit boundary split at any length. Any other term
     * yields an empty list.
     */
    public static ArrayList<ArrayList<String>> decompose(String term, boolean isPhrase) throws Exception {
        Matcher alphaNumericMatcher = alphaNumericPattern.matcher(term);
        Matcher alphaMatcher = alphaPattern.matcher(term);
        ArrayList<ArrayList<String>> resultList = new ArrayList<>();
        if (alphaMatcher.matches()) {
            if (term.length() >= SearchDFSConstants.searchWordMinimumLengthToSplit && term.length() <= SearchDFSConstants.searchWordMaximumLengthToSplit) {
                resultList = splitQueryWord(term);
            }
        }
        else if (alphaNumericMatcher.matches()) {
            if (term.length() >= SearchDFSConstants.searchWordMinimumLengthToSplit && term.length() <= SearchDFSConstants.searchWordMaximumLengthToSplit) {
                resultList = splitQueryWord(term);
            }
            splitAtTransition(term, isPhrase, null, resultList);
        }
        return resultList;
    }
    
    /**
     * Cuts term wherever the character class (digit, letter, other) changes, so "abc123" gives
     * ["abc", "123"]; pieces are also copied into tokens when it is not null. For a non-phrase,
     * searchString is wrapped in parentheses and never equals term. For a phrase, it equals term
     * only when no boundary was found, and then the list is not added. The term must be non-empty
     * because charAt(0) is read first.
     */
    protected static void splitAtTransition(String term, boolean isPhrase, ArrayList<String> tokens, ArrayList<ArrayList<String>> resultList) {
        String termAttString = term;
        String searchString = "";
        ArrayList<String> splitAtTransitionList = new ArrayList<>();
        
        if (!isPhrase) {
            searchString += "(";
        }
        int i = 0;
        int start = 0;
        int currPos = getCharType(termAttString.charAt(i));
        for(i=1; i< termAttString.length(); i++){
            int nextPos = getCharType(termAttString.charAt(i));
            if(currPos!=nextPos){
                String token = term.substring(start, i);
                searchString += token;
                splitAtTransitionList.add(token);
                
                if(tokens!=null){
                    tokens.add(token);
                }
                if(i < termAttString.length()) {
                    if (isPhrase) {
                        searchString += ".";
                    }
                    else {
                        searchString += " AND ";
                    }
                }
                start =i;
                currPos =nextPos;
            }
        }
        // Pieces are emitted only at boundaries, so the trailing run is added here.
        String token = term.substring(start, i);
        searchString += token;
        splitAtTransitionList.add(token);
        
        if(tokens!=null){
            tokens.add(token);
        }
        if (!isPhrase) {
            searchString += ")";
        }
        if (!searchString.equals(termAttString)) {
            resultList.add(splitAtTransitionList);
        }
    }
    
    private static int getCharType(char c){
        if(Character.isDigit(c)) return 0;

        if(Character.isAlphabetic(c)) return 1;

        return 2;
    }
    
    private static ArrayList<ArrayList<String>> splitQueryWord(String term) throws Exception {
        ArrayList<String> tempList = new ArrayList<>();
        ArrayList<Integer> probablityList = new ArrayList<>();
        ArrayList<ArrayList<String>> acceptList = new ArrayList<>();
        TreeMap<Float, ArrayList<String>> resutMap = new TreeMap<>(descendingComparator);
        
        wordSet = GlobalDictionary.getInstance().getDataTrie();
        if (wordSet == null) {
            LOGGER.log(Level.SEVERE, "Split Query dictionary is null");
            throw new Exception("Word list for split query comparison is null");
        }
        int end = term.length();
        int start = 0;
        
        Boolean isWordInDictionary = GlobalDictionary.getInstance().hasWord(term);
        // At most ceil(length / 3) pieces are allowed, so a 10-letter term gets 4.
        checkSplitPossiblity(term.toCharArray(), 0, end, end, (int)(Math.ceil(term.length()/3.0)), tempList, resutMap, probablityList, isWordInDictionary);
        tempList.clear();
        ArrayList<ArrayList<String>> resultList = getTopSplitsWithout2Char(resutMap, term);
        
        acceptList.clear();
        return resultList;
    }
    
    /**
     * Keeps only the highest-scored split in which every piece is at least 3 characters and
     * differs from the whole search string. For example, ["sun", "flower"] passes and ["su",
     * "nflower"] is skipped.
     */
    private static ArrayList<ArrayList<String>> getTopSplitsWithout2Char(TreeMap<Float, ArrayList<String>> resultMap, String searchstr) {
        ArrayList<ArrayList<String>> finalList = new ArrayList<>();
        int max = 1;
        int itr = 0;
        for (Map.Entry m : resultMap.entrySet()) {
            if (itr >= max) {
                break;
            }
            boolean twochacterwords = false;
            ArrayList<String> values = (ArrayList<String>)m.getValue();
            for (String value : values) {
                if (value.length() >= 3 && !searchstr.equals(value)) {
                    continue;
                }
                twochacterwords = true;
            }
            if (!twochacterwords && !finalList.contains(values)) {
                finalList.add(values);
                ++itr;
            }
        }
        return finalList;
    }
    
    /**
     * ["sun", "flower"] becomes " ( sun AND flower )" for a non-phrase, or "sun.flower" for a
     * phrase. A string equal to searchStr is not added.
     */
    private static void buildQuery(String searchStr, ArrayList<ArrayList<String>> resultList, ArrayList<String> builder, boolean isPhrase) throws Exception {
        String child = "";
        Iterator outItr = resultList.iterator();
        
        while (outItr.hasNext()) {
            if (!isPhrase) {
                child += " ( ";
            }
            ArrayList<String> acceptTokenList = (ArrayList<String>)outItr.next();
            Iterator itr = acceptTokenList.iterator();
            while (itr.hasNext()) {
                String temp = (String)itr.next();
                child += temp;
                if (itr.hasNext()) {
                    if (isPhrase) {
                        child += ".";
                        continue;
                    }
                    child += " AND ";
                }
            }
            if (!isPhrase) {
                child += " )";
            }
            if (!searchStr.equals(child)) {
                builder.add(child);
            }
            child = "";
        }
    }
    
    /**
     * Depth-first backtracking from start: tries piece ends from endUpto down to start + 2, so
     * every piece has at least 2 characters. Only pieces found in the trie are pushed, with their
     * frequencies kept in the parallel probabilityList. checkForPossiblity counts the pieces still
     * allowed. Each push is popped before returning.
     */
    private static void checkSplitPossiblity(char[] data, int start, int endUpto, int end, int checkForPossiblity, ArrayList<String> tempList, TreeMap<Float, ArrayList<String>> resultMap, ArrayList<Integer> probabilityList, Boolean dicWord) {
        if (checkForPossiblity <= 0) {
            return;
        }
        for (int i = endUpto; i > start + 1; --i) {
            DataTrieMetaData metaData;
            if ((metaData = wordSet.getLastNodeOfToken(data, start, i - start)) == null) {
                continue;
            }
            tempList.add(new String(data).substring(start, i));
            probabilityList.add(metaData.getwordFrequency());
            // Reaching end completes a split, scored as the product of frequency / corpus size.
            // For example, counts 50 and 20 in a 1000-word corpus give 0.05 × 0.02 = 0.001. A
            // clone is stored because tempList keeps changing.
            if (i == end) {
                float probability = 1.0f;
                for (int count : probabilityList) {
                    int totalWordsInCorps = GlobalDictionary.getInstance().getTotalWordsInCorpus();
                    float temp = totalWordsInCorps * 1.0f;
                    probability *= (float)count / temp;
                }
                resultMap.put(Float.valueOf(probability), (ArrayList<String>)tempList.clone());
                tempList.remove(tempList.size() - 1);
                probabilityList.remove(probabilityList.size() - 1);
                // Shorter pieces at this same start are tried through this recursive call, with
                // one fewer piece allowed, and then the loop ends by returning.
                if (checkForPossiblity - 1 > 0) {
                    checkSplitPossiblity(data, start, end - 1, end, checkForPossiblity - 1, tempList, resultMap, probabilityList, dicWord);
                }
                return;
            }
            if (checkForPossiblity - 1 <= 0) {
                tempList.remove(tempList.size() - 1);
                probabilityList.remove(probabilityList.size() - 1);
                return;
            }
            checkSplitPossiblity(data, i, end, end, checkForPossiblity - 1, tempList, resultMap, probabilityList, dicWord);
            // When the term itself is a dictionary word, the current pieces plus the unmatched
            // rest from i to end are also stored, under the lowest-sorting key 0.0f.
            if (dicWord && tempList.size() > 1) {
                ArrayList<String> temlist = (ArrayList<String>)tempList.clone();
                temlist.add(new String(data, i, end - i));
                resultMap.put(0.0f, temlist);
            }
            tempList.remove(tempList.size() - 1);
            probabilityList.remove(probabilityList.size() - 1);
        }
    }
}
