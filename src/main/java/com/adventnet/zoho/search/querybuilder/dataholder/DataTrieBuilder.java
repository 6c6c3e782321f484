/*
 * Collects words into a one-character-per-node TempTrie through insert, then build compresses it
 * into DataTrieNode objects wrapped in a DataTrie. Each run of nodes that neither end a word nor
 * branch is merged into one node whose label joins their characters. Each word's metadata is
 * serialized into varint byte arrays, which DataTrieMetaData and DataTrie later decode. All
 * inserts must come before build, because build releases the staging trie.
 */
package com.adventnet.zoho.search.querybuilder.dataholder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataTrieBuilder {

    private static final Logger LOGGER = Logger.getLogger(DataTrieBuilder.class.getName());
    private DataTrieNode optimisedRoot = new DataTrieNode();
    private TempTrie tempTrie = new TempTrie();

    /**
     * ADD_WORDS_TO_LIST and COMMONWORDS store the id as the word's frequency, and COMMONWORDS also
     * marks the word common. STEMMING stores a stemming id, while SYNONYM and OBJECTS are handled
     * alike.
     */
    public enum InsertCase {

        ADD_WORDS_TO_LIST, STEMMING, SYNONYM, COMMONWORDS, OBJECTS
    }

    //Optimising tempTrie to optimisedRoot
    public DataTrie build() {
        // optimisedRoot is filled in place; tempTrie becomes null, so a later insert or build
        // dereferences null.
        optimise(tempTrie.root, optimisedRoot, new ArrayList<DataTrieNode>(), new StringBuilder());
        tempTrie = null;
        return new DataTrie(optimisedRoot);
    }

    /**
     * Example with "car" and "cat": staging c→a→{r,t} becomes root→"ca"→{"r","t"}. "c" neither
     * ends a word nor branches, so its character is carried in stringBuilder into "a", which
     * branches and becomes node "ca". Each staging child yields at most one compressed node
     * starting with its own character.
     */
    private void optimise(TempTrie.TempTrieNode trieNode, DataTrieNode optimisedDataTrieNode, ArrayList<DataTrieNode> listOfChild, StringBuilder stringBuilder) {

        if (trieNode.children == null) {
            return;
        }
        DataTrieNode child;
        TempTrie.TempTrieNode tempTempTrieNode;
        for (Iterator iterator = trieNode.children.iterator(); iterator.hasNext();) {
            StringBuilder tempStringBuilder = new StringBuilder(stringBuilder);
            tempTempTrieNode = (TempTrie.TempTrieNode) iterator.next();
            tempStringBuilder.append(tempTempTrieNode.data);

            if (tempTempTrieNode.isEndOfWord || (tempTempTrieNode.children != null && tempTempTrieNode.children.size() > 1)) {
                if (listOfChild == null) {
                    listOfChild = new ArrayList<>();
                }
                child = convertTrieNodeToOptimisedTrieNode(tempTempTrieNode, tempStringBuilder);
                listOfChild.add(child);
                // The new node starts its subtree with a fresh child list and an empty label
                // prefix.
                optimise(tempTempTrieNode, child, new ArrayList<DataTrieNode>(), new StringBuilder());
            } else //Non-terminal node with at most one child: its character is merged into the same node
            {
                // Passing the same list means the node found further down this chain is added to
                // optimisedDataTrieNode's children.
                optimise(tempTempTrieNode, optimisedDataTrieNode, listOfChild, tempStringBuilder);
            }
        }
        // Nested merged calls may already have assigned a partial array to this node, but this
        // assignment comes after them and holds every collected child.
        if (listOfChild != null && listOfChild.size() > 0) {
            optimisedDataTrieNode.children = listOfChild.toArray(new DataTrieNode[listOfChild.size()]);
        }
    }

    /**
     * Metadata exists only if the staging node has some; frequencyAndIds is then always written,
     * while positionAndItsDocs stays null without phrase positions.
     */
    private DataTrieNode convertTrieNodeToOptimisedTrieNode(TempTrie.TempTrieNode tempTempTrieNode, StringBuilder tempStringBuilder) {
        DataTrieMetaData dataTrieMetaData = null;
        if (tempTempTrieNode.tempTrieMetaData != null) {
            dataTrieMetaData = new DataTrieMetaData();
            dataTrieMetaData.frequencyAndIds = convertIdsToBytes(tempTempTrieNode.tempTrieMetaData);
            dataTrieMetaData.positionAndItsDocs = convertPosAndDocsToByteArray(tempTempTrieNode.tempTrieMetaData.getPositionAndDocArray());
        }
        return new DataTrieNode(tempStringBuilder.toString().toCharArray(), tempTempTrieNode.isEndOfWord, tempTempTrieNode.isCommonWord, dataTrieMetaData);
    }

    /**
     * Serializeable format as follows: 0 frequency 0 stemming Id 0 Synonym Ids
     */
    private byte[] convertIdsToBytes(TempTrie.TempTrieMetaData tempTrieMetaData) {

        // Fields equal to -1 are left out, leaving adjacent delimiters. Frequency 5, no stemming
        // id and synonyms 3 and 9 give 0,5,0,0,3,9. DataTrieMetaData reads these back as 5, -1 and
        // [3, 9].
        int stemmingId = tempTrieMetaData.getStemmingId();
        int frequency = tempTrieMetaData.getFrequency();
        ArrayList<Integer> synonymIds = tempTrieMetaData.getSynonymIds();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        writeLong(byteArrayOutputStream, DataTrieMetaData.DELIMITER);

        if (frequency != -1) {
            writeLong(byteArrayOutputStream, frequency);
        }

        writeLong(byteArrayOutputStream, DataTrieMetaData.DELIMITER);

        if (stemmingId != -1) {
            writeLong(byteArrayOutputStream, stemmingId);
        }

        writeLong(byteArrayOutputStream, DataTrieMetaData.DELIMITER);
        if (synonymIds != null && synonymIds.size() > 0) {
            for (Iterator<Integer> iterator = synonymIds.iterator(); iterator.hasNext();) {
                Integer integer = iterator.next();
                writeLong(byteArrayOutputStream, integer);
            }
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Writes 0, position, doc ids per entry in list order; a null list gives null, read by
     * DataTrie as no positions.
     */
    private byte[] convertPosAndDocsToByteArray(ArrayList<TempTrie.TempPositionAndDocs> positionAndDocArray) {
        if (positionAndDocArray == null) {
            return null;
        }

        TempTrie.TempPositionAndDocs tempPositionAndDocs;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        for (Iterator iterator = positionAndDocArray.iterator(); iterator.hasNext();) {
            tempPositionAndDocs = (TempTrie.TempPositionAndDocs) iterator.next();
            writeLong(byteArrayOutputStream, DataTrieMetaData.DELIMITER);
            writeLong(byteArrayOutputStream, tempPositionAndDocs.getPos());
            for (Iterator<Integer> iterator1 = tempPositionAndDocs.getListOfDocs().iterator(); iterator1.hasNext();) {
                Integer docId = iterator1.next();
                writeLong(byteArrayOutputStream, docId);
            }
        }

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Write a long value to given OutputStream in variable-length encoding
     *
     */
    private static void writeLong(OutputStream out, long value) {
        // Seven bits per byte, low group first, with the high bit set on every byte but the last:
        // 300 becomes 0xAC then 0x02.
        try {
            while ((value < 0) || (value > 127)) {
                out.write((byte) ( 0x80L | (value & 0x7F)));
                value >>>= 7;
            }
            out.write((byte) value);
        } catch (IOException io) {
            LOGGER.log(Level.INFO, "Exception in writeLong()" + io);
        }
    }

    /**
     * @param sentence    The words that need to be inserted
     * @param id          The Id of the document
     * @param insertCase  Which all words to be updated (Meta data)
     * @param isRecursive Whether every comma separated key is inserted
     */
    public void insert(String sentence, int id, InsertCase insertCase, boolean isRecursive) {
        tempTrie.insert(sentence, id, insertCase, isRecursive);
    }
}
