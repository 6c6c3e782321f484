/*
 * Loads five word lists from the server's conf directory into one shared dictionary while the
 * class initializes, then answers lookups against them. The static block calls addData for each
 * file in a fixed order. Each line goes into the trie held by DataTrieHolder, and stemming,
 * synonym and object lines also go into id-keyed maps that later lookups read back and split on
 * commas. checkForObjects walks tokens through the trie, narrowing candidate ids position by
 * position, then checks the surviving candidate's stored text before reporting a match. The maps
 * are filled only during static initialization and are read afterwards without locking.
 */
package com.adventnet.zoho.search.querybuilder;

import com.adventnet.zoho.search.querybuilder.dataholder.DataTrie;
import com.adventnet.zoho.search.querybuilder.dataholder.DataTrieBuilder;
import com.adventnet.zoho.search.querybuilder.dataholder.DataTrieHolder;
import com.adventnet.zoho.search.util.ServerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GlobalDictionary extends DictionaryDataProvider {

    /**
     * Created before the static block runs, because static initializers run in textual order; the
     * block relies on INSTANCE being non-null.
     */
    private static final GlobalDictionary INSTANCE = new GlobalDictionary();
    /**
     * Fixed value returned by getTotalWordsInCorpus; it is not recomputed from the loaded files.
     */
    private int totalWordsInCorpus = 565139567;
    /**
     * Maps ids assigned in addData to the lowercased source line; the synonym and object maps
     * below are keyed the same way.
     */
    private HashMap<Integer, String> stemmingMap = new HashMap<>();
    private HashMap<Integer, String> synonymMap = new HashMap<>();
    private HashMap<Integer, String> objectsMap = new HashMap<>();
    private DataTrieHolder dataTrieHolder;
    private static final Logger LOGGER = Logger.getLogger(GlobalDictionary.class.getName());

    private GlobalDictionary() {
        dataTrieHolder = new DataTrieHolder();
    }

    static {
        // Stemming and synonym ids each start at 1, so they can overlap; they live in separate
        // maps and are inserted with different cases.
        int stemmingId = 1;
        int synonymId = 1;
        String stemmingDictionary = "stemming.properties";
        String wordDictionary = "dictionary.properties";
        String transformationDictionary = "transformation.properties";
        String commonWords = "commonWords.properties";
        String objectsDetectectedFile = "objects.properties";
        // Cleared by any load that throws; a missing file does not throw, so it leaves this true.
        boolean isLoad = true;
        try {
            INSTANCE.addData(stemmingDictionary, DataTrieBuilder.InsertCase.STEMMING, true, stemmingId);
        } catch (Exception e) {
            isLoad = false;
            LOGGER.log(Level.SEVERE, "Unable to load stemming dictionary", e);
        }
        try {
            // The returned next-free id is kept so object ids continue after the last synonym id:
            // three synonym lines use ids 1 to 3, and objects then start at 4.
            synonymId = INSTANCE.addData(transformationDictionary, DataTrieBuilder.InsertCase.SYNONYM, true, synonymId);
        } catch (Exception e) {
            isLoad = false;
            LOGGER.log(Level.SEVERE, "Unable to load transformation dictionary", e);
        }
        try {
            // Passes -1 because for common words and the word list addData uses each line's
            // frequency, not this id.
            INSTANCE.addData(commonWords, DataTrieBuilder.InsertCase.COMMONWORDS, false, -1);
        } catch (Exception e) {
            isLoad = false;
            LOGGER.log(Level.SEVERE, "Unable to load common wordSet for split query.", e);
        }
        try {
            INSTANCE.addData(wordDictionary, DataTrieBuilder.InsertCase.ADD_WORDS_TO_LIST, false, -1);
        } catch (Exception e) {
            isLoad = false;
            LOGGER.log(Level.SEVERE, "Unable to load wordSet for split query.", e);
        }
        try {
            INSTANCE.addData(objectsDetectectedFile, DataTrieBuilder.InsertCase.OBJECTS, true, synonymId);
        } catch (Exception e) {
            isLoad = false;
            LOGGER.log(Level.SEVERE, "Unable to load objects detected", e);
        }
        // optimize runs even after a failed load, but the holder is marked loaded only when every
        // load succeeded and optimize returned true.
        boolean isOptimized = INSTANCE.dataTrieHolder.optimize();
        if (isLoad && isOptimized) {
            INSTANCE.dataTrieHolder.setLoad(true);
        }
    }

    public static GlobalDictionary getInstance() {
        return INSTANCE;
    }

    private int addData(String file, DataTrieBuilder.InsertCase insertCase, boolean isRecursive, int id) throws Exception {
        BufferedReader br = null;
        try {
            String serverHome = ServerUtil.getServerHomeURL();
            File propFile = new File(serverHome, "conf" + File.separator + file);
            if (propFile.exists()) {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(propFile), Charset.forName("UTF-8")));
                String line;
                br.readLine();
                while ((line = br.readLine()) != null) {
                    line = line.toLowerCase();
                    try {
                        if (line.length() > 1) {
                            if (insertCase == DataTrieBuilder.InsertCase.STEMMING) {
                                stemmingMap.put(id, line);
                                dataTrieHolder.add(id++, insertCase, line, isRecursive);
                            } else if (insertCase == DataTrieBuilder.InsertCase.SYNONYM) {
                                synonymMap.put(id, line);
                                dataTrieHolder.add(id++, insertCase, line, isRecursive);
                            } else if (insertCase == DataTrieBuilder.InsertCase.COMMONWORDS) {
                                String[] wordVsFrequency = line.split(",");
                                // For "word,120" the frequency 120 is passed in the id position
                                // together with "word".
                                dataTrieHolder.add(Integer.parseInt(wordVsFrequency[1]), insertCase, wordVsFrequency[0], isRecursive);
                            } else if (insertCase == DataTrieBuilder.InsertCase.ADD_WORDS_TO_LIST) {
                                String[] wordVsFrequency = line.split(",");
                                dataTrieHolder.add(Integer.parseInt(wordVsFrequency[1]), insertCase, wordVsFrequency[0], isRecursive);
                            } else if (insertCase == DataTrieBuilder.InsertCase.OBJECTS) {
                                // Both the map and the trie receive the expanded form, not the raw
                                // line.
                                line = processLineForObjects(line);
                                objectsMap.put(id, line);
                                dataTrieHolder.add(id++, DataTrieBuilder.InsertCase.OBJECTS, line, isRecursive);
                            }
                        }
                    } catch (Exception ex) {
                        LOGGER.log(Level.SEVERE, "Unable to process line " + line + " {0}", ex);
                    }
                }
            }
            return id;
        } catch (Exception e) {
            throw e;
        } finally {
            if (br != null) {
                br.close();
            }
        }
    }

    /**
     * Builds the object entry for a line: the line with spaces replaced by "|", the line with spaces removed,
     * and the space-removed form with a marker prefix, joined by commas.
     *
     * @param line
     */
    private static String processLineForObjects(String line) {
        StringBuilder stringBuilder = new StringBuilder();
        // For "red car" the result is "red|car,redcar," followed by the marker and "redcar";
        // replaceAll treats " " as a regex that matches one space.
        String spaceReplacedString = line.replaceAll(" ", "|");
        String spaceRemovedString = line.replaceAll(" ", "");
        stringBuilder.append(spaceReplacedString);
        stringBuilder.append(",");
        stringBuilder.append(spaceRemovedString);
        stringBuilder.append(",");
        stringBuilder.append("ziao999");
        stringBuilder.append(spaceRemovedString);
        return stringBuilder.toString();
    }

    public void init() {

    }

    @Override
    public DataTrieHolder getDataTrieHolder() {
        return dataTrieHolder;
    }

    public String[] getStemmingData(int stemmingId) {
        // Precondition: the id must be one assigned while loading the stemming file; the stored
        // line is split on commas.
        return stemmingMap.get(stemmingId).split(",");
    }

    public String[] getObjectData(int synId) {
        if (objectsMap.containsKey(synId)) {
            return objectsMap.get(synId).split(",");
        }
        return null;
    }


    /**
     * Finds the longest run of tokens from startIndex whose trie id lists share an id, then
     * validates that run. Each token is looked up at its offset from startIndex, and the scan
     * stops at the first token with no ids or an empty intersection. It returns end -1 with null
     * ids when nothing matches, including when the start token matches but the next one fails.
     * Example: red gives [4,7], car at offset 1 gives [4], and x is absent, so the run is tokens
     * 0..1 with candidate 4.
     */
    public EndPosAndSynonymId checkForObjects(String[] tokens, int startIndex) {
        DataTrie trie = getDataTrie();
        int pos = 0;
        ArrayList<Integer> lastDocIds = null;
        ArrayList<Integer> prevList = trie.getDocIds(tokens[startIndex], pos++);
        if (prevList == null) {
            return new EndPosAndSynonymId(-1, lastDocIds);
        }
        // Copies the list because retainAll below changes it in place, and the list held by the
        // trie must stay untouched.
        prevList = (ArrayList) prevList.clone();
        lastDocIds = prevList;
        int i;
        for (i = startIndex + 1; i < tokens.length && prevList.size() > 0; i++) {
            ArrayList<Integer> currList = trie.getDocIds(tokens[i], pos++);
            if (currList == null) {
                if (i - 1 == startIndex) {
                    return new EndPosAndSynonymId(-1, null);
                }
                return validateObjects(i, lastDocIds, tokens, startIndex);
            }
            prevList.retainAll(currList);
            if (prevList.size() > 0) {
                // Keeps the last non-empty intersection, which is used if the next token empties
                // prevList.
                lastDocIds = (ArrayList) prevList.clone();
            } else if (prevList.size() == 0) {
                if (startIndex == i - 1) {
                    return new EndPosAndSynonymId(-1, null);
                }
                return validateObjects(i, lastDocIds, tokens, startIndex);
            }
        }
        // Reached when the tokens run out; if startIndex is the last token, the run is that single
        // token.
        return validateObjects(i, lastDocIds, tokens, startIndex);
    }

    //returns an instance of EndPosAndSynonymId consisting of the end position and synonym id
    private EndPosAndSynonymId validateObjects(int i, ArrayList<Integer> lastDocIds, String[] tokens, int startIndex) {

        Iterator iterator = lastDocIds.iterator();
        if (lastDocIds != null && lastDocIds.size() > 0 && iterator.hasNext()) {
            // Only the first candidate is checked, over tokens startIndex through i - 1 inclusive;
            // on success the list is cut down to that one id.
            int synId = (Integer) iterator.next();
            boolean isValid = isValidObject(synId, tokens, startIndex, i - 1);
            if (isValid) {
                lastDocIds.clear();
                lastDocIds.add(synId);
                return new EndPosAndSynonymId(i - 1, lastDocIds);
            } else {
                return new EndPosAndSynonymId(-1, null);
            }
        } else {
            return new EndPosAndSynonymId(-1, null);
        }
    }

    //checks the tokens between startIndex and endIndex against the object data stored for the given id
    private boolean isValidObject(Integer synonymId, String[] tokens, int startIndex, int endIndex) {
        // An id with no stored object text is rejected without calling validate.
        if (objectsMap.containsKey(synonymId)) {
            String data = objectsMap.get(synonymId);
            return validate(tokens, startIndex, endIndex, data);
        }
        return false;
    }

    public int getTotalWordsInCorpus() {
        return totalWordsInCorpus;
    }

    @Override
    public boolean isValidSynonym(Integer synonymId, String[] tokens, int startIndex, int endIndex) {

        String data = synonymMap.get(synonymId);
        // A missing or whitespace-only entry counts as invalid instead of being passed to
        // validate.
        if (data != null && !data.trim().isEmpty()) {
            return validate(tokens, startIndex, endIndex, data);
        }
        return false;
    }

    public String getSynonymDataAsString(int synId) {
        String data = synonymMap.get(synId);
        if (data != null && !data.trim().isEmpty()) {
            return data;
        }
        return null;
    }

    public String[] getSynonymData(int synId) {
        // Returns null for an unknown id; otherwise returns the stored line split on commas.
        if (synonymMap.containsKey(synId)) {
            return synonymMap.get(synId).split(",");
        } else {
            return null;
        }
    }

}
