/*
 * Collects synonym definitions keyed by synonym id, each holding entries keyed by entry id, and
 * turns them into lookup forms. add() grows the id map and, for types other than SET, a
 * key-to-types index. getKeyValueCachePairs() flattens the entries into a map from analyzed key to
 * comma-joined values, getDictionary() builds a DictionaryObject with one line per synonym, and
 * toJSON() lists each synonym's own JSON with a has_more flag. Keys pass through the analyzer from
 * SynonymTermProcessor before they become map or dictionary keys.
 */
package com.adventnet.zoho.search.synonym;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import org.apache.lucene.analysis.Analyzer;
import org.json.JSONArray;
import org.json.JSONObject;

public class SynonymDataHolder {
    /**
     * Maps synonym id to its definition; it is a HashMap, so the builders below emit synonyms in
     * no set order.
     */
    private Map<Long, Synonym> synonymIdVsInfoMap = new HashMap<>();
    /**
     * Maps entry key to the synonym type ids it is used with. Being a set, repeated adds of the
     * same key and type leave one element; only non-SET types are recorded.
     */
    private Map<String, Set<Integer>> synonymKeyVsTypeMap = new HashMap<>();
    /**
     * Written out as has_more by toJSON and changed only through setHasMoreSynonym.
     */
    private boolean hasMore = false;

    /**
     * Shares the other holder's two maps rather than copying them, so adds through either holder
     * show up in both; hasMore is not taken over and starts false.
     */
    public SynonymDataHolder( SynonymDataHolder synonymDataHolder ) {
        synonymIdVsInfoMap = synonymDataHolder.synonymIdVsInfoMap;
        synonymKeyVsTypeMap = synonymDataHolder.synonymKeyVsTypeMap;
    }

    public SynonymDataHolder() {
    }

    /**
     * An id already present reuses the stored Synonym, so the type and audit values passed on
     * later calls are ignored in favour of the first call's. The key index is updated with the
     * stored synonym's type, not the argument.
     */
    public void add(long synonymId, int type, long entryId, SynonymEntry entry, long createdBy, long modifiedBy, long createdTime, long modifiedTime) {
        Synonym synonym;
        if (synonymIdVsInfoMap.containsKey(synonymId)) {
            synonym = synonymIdVsInfoMap.get(synonymId);
        } else {
            synonym = new Synonym(synonymId, type, createdBy, modifiedBy, createdTime, modifiedTime);
            synonymIdVsInfoMap.put(synonymId, synonym);
        }
        synonym.addEntry(entryId, entry);

        // SET members have no distinguished key, so they stay out of the key index.
        if (synonym.getType() != SynonymType.SET.getId()) {
            add(entry.getKey(), synonym.getType());
        }
    }

    public void add(String key, int type) {
        Set<Integer> synonymTypes;
        if (synonymKeyVsTypeMap.containsKey(key)) {
            synonymTypes = synonymKeyVsTypeMap.get(key);
        } else {
            synonymTypes = new HashSet<>();
            synonymKeyVsTypeMap.put(key, synonymTypes);
        }
        synonymTypes.add(type);
    }

    /**
     * UNI maps key to value, BI maps both ways, and SET maps every member to every other member;
     * keys are analyzed, values stay raw. When two entries analyze to the same key their values
     * are comma-joined, e.g. UNI entries tv=television and TV=telly give "tv" ->
     * "television,telly" if both keys analyze to "tv".
     */
    public Map<String, String> getKeyValueCachePairs() throws Exception {
        Analyzer analyzer = SynonymTermProcessor.getZSAnalyzer();
        Map<String, String> keyVsValueMap = new HashMap<>();
        Iterator<Long> iterator = synonymIdVsInfoMap.keySet().iterator();
        while (iterator.hasNext()) {
            long synonymId = iterator.next();
            Synonym synonym = synonymIdVsInfoMap.get(synonymId);
            int type = synonym.getType();
            Map<Long, SynonymEntry> entryMap = synonym.getEntryIdVsInfoMap();
            Iterator<Long> entryIterator = entryMap.keySet().iterator();
            // Gathered across all entries of one SET synonym, because pairs can only be formed
            // once the whole set is known.
            List<String> setValues = null;
            while (entryIterator.hasNext()) {
                long entryId = entryIterator.next();
                SynonymEntry entry = entryMap.get(entryId);
                if (type == SynonymType.UNI.getId()) {
                    populateKeyValueMap(analyzer, entry.getKey(), entry.getValue(), keyVsValueMap);
                } else if (type == SynonymType.BI.getId()) {
                    populateKeyValueMap(analyzer, entry.getKey(), entry.getValue(), keyVsValueMap);
                    populateKeyValueMap(analyzer, entry.getValue(), entry.getKey(), keyVsValueMap);
                } else {
                    if (setValues == null) {
                        setValues = new ArrayList<>();
                    }
                    setValues.add(entry.getValue());
                }
            }
            // For a set of a, b, c this yields a -> "b,c", b -> "a,c" and c -> "a,b".
            if (type == SynonymType.SET.getId()) {
                if (setValues != null) {
                    for (int i = 0; i < setValues.size(); i++) {
                        String key = setValues.get(i);
                        for (int j = 0; j < setValues.size(); j++) {
                            String value = setValues.get(j);
                            if (value != key) {
                                populateKeyValueMap(analyzer, key, value, keyVsValueMap);
                            }
                        }
                    }
                }
            }
        }
        return keyVsValueMap;
    }

    /**
     * For UNI and BI the key is the analyzed key of the first entry visited, and the values are
     * raw entry values joined with commas; for SET every value is analyzed, and the joined list
     * serves as both the line and the trie data.
     */
    public DictionaryObject getDictionary() throws Exception {
        Analyzer analyzer = SynonymTermProcessor.getZSAnalyzer();
        DictionaryObject dictionary = new DictionaryObject();
        Iterator<Long> iterator = synonymIdVsInfoMap.keySet().iterator();
        while (iterator.hasNext()) {
            long synonymId = iterator.next();
            Synonym synonym = synonymIdVsInfoMap.get(synonymId);
            int type = synonym.getType();
            String key = null;
            StringJoiner values = new StringJoiner(",");
            Map<Long, SynonymEntry> entryMap = synonym.getEntryIdVsInfoMap();
            Iterator<Long> entryIterator = entryMap.keySet().iterator();
            while (entryIterator.hasNext()) {
                long entryId = entryIterator.next();
                SynonymEntry entry = entryMap.get(entryId);
                if (type == SynonymType.UNI.getId() || type == SynonymType.BI.getId()) {
                    // Only the first entry visited sets the key; later entries of the same synonym
                    // add values only.
                    if (key == null) {
                        key = SynonymTermProcessor.getAnalyzedToken(analyzer, entry.getKey());
                    }
                    values.add(entry.getValue());
                } else {
                	String analyzedValue = SynonymTermProcessor.getAnalyzedToken(analyzer, entry.getValue());
                    values.add(analyzedValue);
                }
            }
            String value = values.toString();
            SynonymType synonymType = SynonymType.getType(type);
            switch (synonymType) {
                case UNI:
                case BI:
                    // Skips synonyms whose key analyzes to null or blank. Example: UNI key "tv"
                    // with values television and telly gives the line "tv=television,telly" and
                    // trie data "tv"; BI gives the same line with trie data "tv,television,telly"
                    // and the recursive flag set.
                    if (key != null && !key.trim().isEmpty() && values != null && values.length() > 0) {
                        String line = key + "=" + value;
                        String trieData = key;
                        boolean isRecursive = false;

                        if (synonymType == SynonymType.BI) {
                            trieData = key + "," + value;
                            isRecursive = true;
                        }
                        dictionary.add(synonymType, line, trieData, isRecursive);
                    }
                    break;
                case SET:
                    if (values != null && values.length() > 0) {
                        dictionary.add(synonymType, value, value, true);
                    }
                    break;
                default:
                    break;
            }
        }
        // The load flag is set only when the trie holder's optimize() returns true.
        if (dictionary.getDataTrieHolder().optimize()) {
            dictionary.getDataTrieHolder().setLoad(true);
        }
        return dictionary;
    }

    /**
     * Keys that analyze to null or blank are dropped; the value is appended unanalyzed after any
     * existing values for that key.
     */
    private void populateKeyValueMap(Analyzer analyzer, String key, String value, Map<String, String> keyVsValueMap)  {
        String analyzedKey = SynonymTermProcessor.getAnalyzedToken(analyzer, key);
        if (analyzedKey != null && !analyzedKey.trim().isEmpty()) {
            if (keyVsValueMap.containsKey(analyzedKey)) {
                String existingValues = keyVsValueMap.get(analyzedKey);
                value = String.join(",", existingValues, value);
            }
            keyVsValueMap.put(analyzedKey, value);
        }
    }

    public Map<Long, Synonym> getSynonymIdVsInfoMap() {
        return synonymIdVsInfoMap;
    }

    public Map<String, Set<Integer>> getSynonymKeyVsTypeMap() {
        return synonymKeyVsTypeMap;
    }

    /**
     * The "synonyms" array is written even when empty, alongside has_more.
     */
    public JSONObject toJSON() throws Exception {
        JSONObject finalJSON = new JSONObject();
        int size = synonymIdVsInfoMap.size();
        JSONArray jsonArray = new JSONArray();
        if (size > 0) {
            Iterator<Long> iterator = synonymIdVsInfoMap.keySet().iterator();
            while (iterator.hasNext()) {
                long synonymId = iterator.next();
                Synonym synonym = synonymIdVsInfoMap.get(synonymId);
                jsonArray.put(getSynonymJson(synonym));
            }
        }
        finalJSON.put("synonyms", jsonArray);
        finalJSON.put("has_more", hasMore);
        return finalJSON;
    }

    /**
     * Per-synonym serializer that a subclass can override; by default it delegates to
     * Synonym.toJSON().
     */
    protected JSONObject getSynonymJson(Synonym synonym) throws Exception {
        return synonym.toJSON();
    }

    public void setHasMoreSynonym(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
