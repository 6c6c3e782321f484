/*
 * Decodes the per-word varint arrays that DataTrieBuilder writes. Frequency, stemming id and
 * synonym ids are found in frequencyAndIds by counting zero delimiters, while DataTrie scans
 * positionAndItsDocs.
 */
package com.adventnet.zoho.search.querybuilder.dataholder;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class DataTrieMetaData {

    static final int DELIMITER = 0; //0 seperated structure
    /**
     * Layout is 0 [frequency] 0 [stemming id] 0 [synonym ids...], and an absent field leaves two
     * delimiters side by side.
     */
    byte[] frequencyAndIds;
    byte[] positionAndItsDocs;

    /**
     * Returns -1 without data, and 0 when no frequency follows the first delimiter.
     */
    public int getwordFrequency() {
        if (frequencyAndIds == null) {
            return -1;
        }

        int skipCount = 1;
        ByteArrayInputStream bis = new ByteArrayInputStream(frequencyAndIds);

        //Skipping the leading delimiter
        int end = skipValues(bis, skipCount);

        if(end == -1) {
            return 0;
        }

        int x = DataTrie.readLong(bis);
        if (x == -1 || x == DELIMITER) {
            return 0;
        }
        return x;
    }

    /**
     * When the stemming id is absent, the next value read is the delimiter, so -1 is returned.
     */
    public int getStemmingId() {
        if (frequencyAndIds == null) {
            return -1;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(frequencyAndIds);

        int skipCount = 2;
        int end = skipValues(bis, skipCount);

        if (end == -1) {
            return -1;
        }

        int x = DataTrie.readLong(bis);
        if (x == -1 || x == DELIMITER) {
            return -1;
        }
        return x;
    }

    /**
     * Collects every value after the third delimiter, giving an empty list when no synonyms were
     * written.
     */
    public ArrayList<Integer> getSynonymId() {
        if (frequencyAndIds == null) {
            return null;
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(frequencyAndIds);

        int skipCount = 3;
        int end = skipValues(bis, skipCount);

        if (end == -1) {
            return null;
        }

        ArrayList<Integer> synonymIds = addValuesUptoNextDelimiter(bis);

        return synonymIds;
    }

    private ArrayList<Integer> addValuesUptoNextDelimiter(ByteArrayInputStream bis) {
        ArrayList<Integer> arrayList = new ArrayList<>();

        int value;
        while ((value = DataTrie.readLong(bis)) != DELIMITER && value != -1) {
            arrayList.add(value);
        }
        return arrayList;
    }

    /**
     * Identifies the corresponding term after skipping the "skipCount" of delimiters
     *
     * @param bis
     * @param skipCount
     * @return -1 if the delimiter count is less than skip count
     *         0  if skip count matches
     */
    private int skipValues(ByteArrayInputStream bis, int skipCount) {
        // Reads values until skipCount zeros have been seen, leaving bis just after the last one;
        // returns -1 if the stream ends first.
        int count = 0;
        int value;
        while (count < skipCount) {
            if ((value = DataTrie.readLong(bis)) == DELIMITER) {
                count++;
            }
            if (value == -1) {
                return -1;
            }
        }
        return 0;
    }
}
