/*
 * Answers lookups against a compressed trie whose nodes carry labels of one or more characters, as
 * built by DataTrieBuilder.build. Each walk starts at the root's children and compares a node's
 * label character by character with the token. When the label is used up and token characters
 * remain, the walk recurses into that node. When the token ends exactly at the end of a label, the
 * node's end-of-word flag decides the result. getDocIds also decodes the varint position list of
 * the word's node. The trie is only read here, never changed.
 */
package com.adventnet.zoho.search.querybuilder.dataholder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Trie of words represented as A set of Nodes As unsorted Array of Children
 *
 */
public class DataTrie {

    /**
     * Root whose own label is never read; matching always starts at its children.
     */
    private final DataTrieNode optimisedRoot;

    public DataTrie(DataTrieNode optimisedRoot) {
        this.optimisedRoot = optimisedRoot;
    }

    /**
     * length is turned into an exclusive end index, so a zero length returns false at once.
     */
    public boolean hasWord(char[] buffer, int offset, int length) {
        return hasWord(optimisedRoot, buffer, offset, length + offset);
    }

    /**
     * DataTrieBuilder gives siblings distinct first characters, so only one child can match that
     * character, and a later mismatch returns false without trying other children. Example with
     * root→"ca"→{"r","t"} and token "cat": "ca" matches fully with posTemp at 2 < end 3, so the
     * walk recurses on "ca" at offset 2. There "t" ends the token on a word end.
     */
    private boolean hasWord(DataTrieNode root, char[] token, int offset, int end) {
        if (offset >= end) {
            return false;
        }
        int posTemp;
        int i;
        int childrenIterator;
        DataTrieNode[] children;
        DataTrieNode dataTrieNode = root;

        DataTrieNode temp;
        children = dataTrieNode.children;

        if (children == null) {
            return false;
        }

        for (childrenIterator = 0; childrenIterator < children.length; childrenIterator++) {
            posTemp = offset;
            temp = children[childrenIterator];
            if (temp.data[0] == token[posTemp]) {
                // The pre-increment moves posTemp past each compared character, so after the loop
                // posTemp is the first unmatched token index. If the token ends inside the label,
                // i stays below data.length and the child loop goes on, which ends in false.
                for (i = 1; ++posTemp < end && i < temp.data.length; i++) {
                    if (temp.data[i] != token[posTemp]) {
                        return false;
                    }
                }
                if (i == temp.data.length) {
                    if (posTemp < end) {
                        return hasWord(temp, token, posTemp, end);
                    } else if (temp.isEndOfWord) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Same walk as hasWord, but it returns the end node's metadata, which can also be null for a
     * word that exists.
     */
    public DataTrieMetaData getLastNodeOfToken(char[] buffer, int offset, int length) {
        return getLastNodeOfToken(optimisedRoot, buffer, offset, length + offset);
    }

    private DataTrieMetaData getLastNodeOfToken(DataTrieNode root, char[] token, int offset, int end) {
        if (offset >= end) {
            return null;
        }
        int posTemp;
        int i;
        int childrenIterator;
        DataTrieNode[] children;
        DataTrieNode dataTrieNode = root;

        DataTrieNode temp;
        children = dataTrieNode.children;

        if (children == null) {
            return null;
        }

        for (childrenIterator = 0; childrenIterator < children.length; childrenIterator++) {
            posTemp = offset;
            temp = children[childrenIterator];
            if (temp.data[0] == token[posTemp]) {
                for (i = 1; ++posTemp < end && i < temp.data.length; i++) {
                    if (temp.data[i] != token[posTemp]) {
                        return null;
                    }
                }
                if (i == temp.data.length) {
                    if (posTemp < end) {
                        return getLastNodeOfToken(temp, token, posTemp, end);
                    } else if (temp.isEndOfWord) {
                        return temp.getDataTrieMetaData();
                    }
                    return null;
                }
            }
        }
        return null;
    }

    public DataTrieNode getLastNodeOfToken(String token) {
        return getLastNodeOfToken(optimisedRoot, token, 0);
    }

    /**
     * Same matching rule with token.length() as the end. It expects a non-empty token, since
     * charAt(pos) is read before any length check.
     */
    private DataTrieNode getLastNodeOfToken(DataTrieNode root, String token, int pos) {

        DataTrieNode dataTrieNode = root;
        int posTemp;
        int i;
        int childrenIterator;
        DataTrieNode[] children;

        DataTrieNode temp;
        children = dataTrieNode.children;

        if (children == null) {
            return null;
        }

        for (childrenIterator = 0; childrenIterator < children.length; childrenIterator++) {
            posTemp = pos;
            temp = children[childrenIterator];
            if (temp.data[0] == token.charAt(posTemp)) {
                for (i = 1; ++posTemp < token.length() && i < temp.data.length; i++) {
                    if (temp.data[i] != token.charAt(posTemp)) {
                        return null;
                    }
                }
                if (i == temp.data.length) {
                    if (posTemp < token.length()) {
                        return getLastNodeOfToken(temp, token, posTemp);
                    } else if (temp.isEndOfWord) {
                        return temp;
                    }
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns the doc ids stored for key at phrase position pos, or an empty list if that position
     * has no ids. Returns null when the word, its metadata, its position data or the position is
     * absent.
     */
    public ArrayList<Integer> getDocIds(String key, int pos) {
        return search(key, pos);
    }

    private ArrayList<Integer> search(String key, int pos) {
        DataTrieNode dataTrieNode = getLastNodeOfToken(key);

        if (dataTrieNode == null || dataTrieNode.dataTrieMetaData == null) {
            return null;
        }
        return hasPositionEntry(dataTrieNode.dataTrieMetaData.positionAndItsDocs, pos);
    }

    /**
     * Entries are 0, position, doc ids, repeated. Example: values 0,1,5,7,0,0,9 with target 0. The
     * leading 0 is consumed and position 1 does not match. The skip loop then reads 5, 7 and the
     * next 0. Position 0 matches, and 9 is collected before the stream ends.
     */
    private ArrayList<Integer> hasPositionEntry(byte[] positionAndItsDocs, int targetPos) {
        if (positionAndItsDocs == null) {
            return null;
        }

        int value, pos;
        ByteArrayInputStream bis = new ByteArrayInputStream(positionAndItsDocs);
        // Each entry is: delimiter, position, doc ids...
        while (true) {
            // Consumes up to the next delimiter; on the first entry that is just the leading 0, on
            // later ones it also skips a non-matching position's doc ids.
            while ((value = readLong(bis)) != 0 && value != -1) {
            }

            if (value == -1) {
                return null;
            }
            pos = readLong(bis);
            if (targetPos == pos) {
                ArrayList<Integer> arrayList = new ArrayList<Integer>();
                while ((value = readLong(bis)) != 0 && value != -1) {
                    arrayList.add(value);
                }
                return arrayList;
            }
        }
    }

    /**
     * Reads a variable-length encoded value from given InputStream, -1 at end of stream
     */
    public static int readLong(InputStream in) {
        // Each byte holds 7 bits, least significant group first, and a set high bit means more
        // follow: 0xAC 0x02 decodes to 44 + (2 << 7) = 300. A stream that ends, even mid-value,
        // yields -1, which every caller treats as end of data.
        try {
            int shift = 0, value = 0;
            int b;
            do {
                if ((b = in.read()) < 0) {
                    return -1;
                }
                value += ((b & 0x7F) << shift);
                shift += 7;
            } while ((b & 0x80) != 0);

            return value;
        } catch (IOException io) {
        }
        return -1;

    }
}
