/*
 * Staging trie used while words are collected, one character per node, with each word's metadata
 * on the node of its last character. insert splits the input on commas and, depending on the
 * insert case, sends keys to one of four recursive insert methods. All four walk the same way:
 * find or create the child for the current character, then at the last character mark the word end
 * and update its metadata. DataTrieBuilder later reads root, the flags and the metadata getters to
 * build the compressed trie.
 */
package com.adventnet.zoho.search.querybuilder.dataholder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

class TempTrie {

    /**
     * Its own data is never used; only its children hold characters.
     */
    protected TempTrieNode root = new TempTrieNode();
    private static final Logger LOGGER = Logger.getLogger(DataTrieBuilder.class.getName());

    /**
     * Doc ids gathered for one word at one position inside multi-word phrases.
     */
    protected class TempPositionAndDocs {

        private int pos;
        private ArrayList<Integer> listOfDocs;

        public int getPos() {
            return pos;
        }

        public ArrayList<Integer> getListOfDocs() {
            return listOfDocs;
        }

        TempPositionAndDocs(int pos, ArrayList listOfDocs) {
            this.pos = pos;
            this.listOfDocs = listOfDocs;
        }
    }

    /**
     * stemmingId and frequency stay -1 until set, which DataTrieBuilder treats as absent; the
     * lists stay null until first use.
     */
    protected class TempTrieMetaData {

        private int stemmingId = -1;
        private int frequency = -1;
        private ArrayList<Integer> synonymId;
        private ArrayList<TempPositionAndDocs> positionAndDocArray;

        public int getFrequency() {
            return frequency;
        }

        public int getStemmingId() {
            return stemmingId;
        }

        public ArrayList<Integer> getSynonymIds() {
            return synonymId;
        }

        public ArrayList<TempPositionAndDocs> getPositionAndDocArray() {
            return positionAndDocArray;
        }

    }

    /**
     * tempTrieMetaData is created only on nodes that end some inserted key.
     */
    protected class TempTrieNode {

        char data;
        boolean isEndOfWord;
        boolean isCommonWord;
        List<TempTrieNode> children;
        TempTrieMetaData tempTrieMetaData;

        TempTrieNode() {
            isEndOfWord = false;
        }

        TempTrieNode(char data) {
            this.data = data;
            isEndOfWord = false;
        }
    }

    /**
     * Keys are not trimmed, so spaces next to a comma become part of the stored word. Only the
     * first key is used by ADD_WORDS_TO_LIST, COMMONWORDS and non-recursive SYNONYM or OBJECTS.
     * STEMMING uses every key and ignores isRecursive. A key reaching the char-by-char insert
     * methods must be non-empty, since they read charAt(0) first.
     */
    protected void insert(String sentence, int id, DataTrieBuilder.InsertCase type, boolean isRecursive) {
        String delimiter=",";
        String[] keys = sentence.split(delimiter);
        if (type == DataTrieBuilder.InsertCase.ADD_WORDS_TO_LIST) {
            insertData(root, id, keys[0],0, false);
        } else if (type == DataTrieBuilder.InsertCase.COMMONWORDS) {
            insertData(root, id, keys[0],0, true);
        } else if (type == DataTrieBuilder.InsertCase.STEMMING) {
            for (int i = 0; i < keys.length; i++) {
                insertStemmingData(root, id, keys[i], 0);
            }
        } else if (type == DataTrieBuilder.InsertCase.SYNONYM || type == DataTrieBuilder.InsertCase.OBJECTS) {
            if (isRecursive) {
                for (int i = 0; i < keys.length; i++) {
                    // A non-blank key without "|" is stored as one synonym word. Otherwise it is a
                    // phrase, and each part is stored with its index j as position. For example,
                    // "new|york" with id 7 stores "new" at position 0 and "york" at position 1,
                    // each with doc 7. Blank parts are skipped but still count toward j, and a
                    // blank key stores nothing.
                    if (!keys[i].contains("|") && keys[i].trim().length()>0 ) {
                        insertSynonymData(root, id, keys[i], 0);
                    } else {
                        String temp[] = keys[i].split("\\|");
                        for (int j = 0; j < temp.length; j++) {
                            if (temp[j].trim().length() > 0) {
                                insertMultiWordSynonyms(root, id, temp[j], 0, j);
                            }
                        }
                    }
                }
            } else {
                // Same rule as the recursive branch, applied to the first key only.
                if (!keys[0].contains("|") && keys[0].trim().length()>0) {
                    insertSynonymData(root, id, keys[0],0);
                } else {
                    String temp[] = keys[0].split("\\|");
                    for (int j = 0; j < temp.length; j++) {
                        if (temp[j].trim().length() > 0) {
                            insertMultiWordSynonyms(root, id, temp[j], 0, j);
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear scan; a child is created only when this returns null, so each character appears at
     * most once among siblings.
     */
    private TempTrieNode hasChild(TempTrieNode node, char data) {
        if (node.children == null) {
            return null;
        }
        for (Iterator<TempTrieNode> iterator = node.children.iterator(); iterator.hasNext();) {
            TempTrieNode temp = iterator.next();
            if (temp.data == data) {
                return temp;
            }
        }
        return null;
    }

    /**
     * frequency receives the caller's id. Re-inserting a word overwrites its frequency, while
     * isCommonWord stays true once set.
     */
    private void insertData(TempTrieNode pointerToCrawl, int frequency, String key, int keyIndex, boolean commonWords) {

        TempTrieNode child = hasChild(pointerToCrawl, key.charAt(keyIndex));

        if (child == null) {
            child = new TempTrieNode(key.charAt(keyIndex));
            if (pointerToCrawl.children == null) {
                pointerToCrawl.children = new ArrayList<TempTrieNode>();
            }
            pointerToCrawl.children.add(child);
        }

        // Only the last character's node becomes a word end and holds metadata; for "cat" that is
        // the "t" node.
        if (keyIndex == key.length() - 1) {
            child.isEndOfWord = true;
            if (child.tempTrieMetaData == null) {
                child.tempTrieMetaData = new TempTrieMetaData();
            }
            child.tempTrieMetaData.frequency = frequency;
            if(!child.isCommonWord){
            	child.isCommonWord = commonWords;
            }
            return;
        } else {
            insertData(child, frequency, key, keyIndex + 1, commonWords);
        }
    }

    /**
     * A later stemming id for the same word replaces the earlier one.
     */
    private void insertStemmingData(TempTrieNode pointerToCrawl, int id, String key, int keyIndex) {
        TempTrieNode child = hasChild(pointerToCrawl, key.charAt(keyIndex));

        if (child == null) {
            child = new TempTrieNode(key.charAt(keyIndex));
            if (pointerToCrawl.children == null) {
                pointerToCrawl.children = new ArrayList<TempTrieNode>();
            }
            pointerToCrawl.children.add(child);
        }

        if (keyIndex == key.length() - 1) {
            child.isEndOfWord = true;
            if (child.tempTrieMetaData == null) {
                child.tempTrieMetaData = new TempTrieMetaData();
            }
            child.tempTrieMetaData.stemmingId = id;
            return;
        } else {
            insertStemmingData(child, id, key, keyIndex + 1);
        }
    }

    /**
     * Ids are appended, so inserting the same id twice records it twice.
     */
    private void insertSynonymData(TempTrieNode pointerToCrawl, int id, String key, int keyIndex) {
        TempTrieNode child = hasChild(pointerToCrawl, key.charAt(keyIndex));

        if (child == null) {
            child = new TempTrieNode(key.charAt(keyIndex));
            if (pointerToCrawl.children == null) {
                pointerToCrawl.children = new ArrayList<TempTrieNode>();
            }
            pointerToCrawl.children.add(child);
        }

        if (keyIndex == key.length() - 1) {
            child.isEndOfWord = true;
            if (child.tempTrieMetaData == null) {
                child.tempTrieMetaData = new TempTrieMetaData();
            }
            if (child.tempTrieMetaData.synonymId == null) {
                child.tempTrieMetaData.synonymId = new ArrayList<Integer>();
            }
            child.tempTrieMetaData.synonymId.add(id);
            return;
        } else {
            insertSynonymData(child, id, key, keyIndex + 1);
        }
    }

    //Each word of a multi word phrase is stored with its position in the phrase
    //and the ids of the docs it belongs to
    private void insertMultiWordSynonyms(TempTrieNode pointerToCrawl, int id, String key, int keyIndex, int posOfWord) {

        TempTrieNode child = hasChild(pointerToCrawl, key.charAt(keyIndex));

        if (child == null) {
            child = new TempTrieNode(key.charAt(keyIndex));
            if (pointerToCrawl.children == null) {
                pointerToCrawl.children = new ArrayList<TempTrieNode>();
            }
            pointerToCrawl.children.add(child);
        }

        if (keyIndex == key.length() - 1) {
            child.isEndOfWord = true;
            if (child.tempTrieMetaData == null) {
                child.tempTrieMetaData = new TempTrieMetaData();
            }

            if (child.tempTrieMetaData.positionAndDocArray == null) {
                child.tempTrieMetaData.positionAndDocArray = new ArrayList<TempPositionAndDocs>();
            }

            // Ids for a position already present are appended to its entry. A new position is
            // added at the end of the list, which sets the order DataTrieBuilder writes.
            TempPositionAndDocs tempPositionAndDocs = hasPositionEntry(child.tempTrieMetaData.positionAndDocArray, posOfWord);
            if (tempPositionAndDocs != null) {
                tempPositionAndDocs.listOfDocs.add(id);
            } else {
                ArrayList<Integer> docs = new ArrayList<Integer>();
                docs.add(id);
                child.tempTrieMetaData.positionAndDocArray.add(new TempPositionAndDocs(posOfWord, docs));
            }
        } else {
            insertMultiWordSynonyms(child, id, key, keyIndex + 1, posOfWord);
        }
    }

    /**
     * Returns the first entry with this position, or null; the caller keeps positions unique.
     */
    private TempPositionAndDocs hasPositionEntry(ArrayList<TempPositionAndDocs> arrayList, int pos) {
        if (arrayList == null) {
            return null;
        }
        for (Iterator<TempPositionAndDocs> iterator = arrayList.iterator(); iterator.hasNext();) {
            TempPositionAndDocs temp = iterator.next();
            if (temp.pos == pos) {
                return temp;
            }
        }
        return null;
    }
}
