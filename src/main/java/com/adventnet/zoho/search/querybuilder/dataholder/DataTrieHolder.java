/*
 * Wraps a DataTrieBuilder: add feeds it words and optimize builds the searchable trie. getDataTrie
 * returns null until optimize has succeeded. The load flag is only stored and reported.
 */
package com.adventnet.zoho.search.querybuilder.dataholder;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DataTrieHolder {

    private DataTrie trie;
    private DataTrieBuilder dataTrieBuilder = new DataTrieBuilder();
    private boolean isLoad = false;

    private static final Logger LOGGER = Logger.getLogger(DataTrieHolder.class.getName());

    public int add(int id, DataTrieBuilder.InsertCase insertCase, String trieData, boolean isRecursive) {
        dataTrieBuilder.insert(trieData, id, insertCase, isRecursive);
        return id;
    }

    public DataTrie getDataTrie() {
        return trie;
    }

    public DataTrieBuilder getDataTrieBuilder() {
        return dataTrieBuilder;
    }

    public void setLoad(boolean load) {
        this.isLoad = load;
    }

    public boolean isLoadSuccess() {
        return this.isLoad;
    }

    /**
     * Any exception from build gives false and keeps the earlier trie, including a second call
     * after the builder released its staging trie.
     */
    public boolean optimize() {
        try {
            this.trie = dataTrieBuilder.build();
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to build trie from builder", ex);
            return false;
        }
    }

}
