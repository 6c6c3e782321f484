/*
 * Node of the compressed trie: a label of one or more characters, child nodes, word-end and
 * common-word flags and optional metadata.
 */
package com.adventnet.zoho.search.querybuilder.dataholder;

/**
 * A trie Node for storing Data
 *
 */
public class DataTrieNode {

    char[] data;
    DataTrieNode[] children;
    boolean isEndOfWord;
    boolean isCommonWord;
    DataTrieMetaData dataTrieMetaData;

    DataTrieNode(char[] data, boolean isEndOfWord, boolean isCommonWord, DataTrieMetaData dataTrieMetaData) {
        this.data = data;
        this.isEndOfWord = isEndOfWord;
        this.isCommonWord = isCommonWord;
        this.dataTrieMetaData = dataTrieMetaData;
    }
    
    public boolean isCommonWord(){
    	return this.isCommonWord;
    }

    /**
     * Called with no arguments, this gives the empty-label root that DataTrieBuilder starts from.
     */
    DataTrieNode(char... data) {
        this.data = data;
        isEndOfWord = false;
    }

    public DataTrieMetaData getDataTrieMetaData() {
        return dataTrieMetaData;
    }
}
