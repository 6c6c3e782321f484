/*
 * Holds the shared codes, error-code sets and enums of the search and index code, with lookups
 * from a stored code back to its enum. getChunkOpType scans CHUNK_OP_TYPE for a code, and
 * getChunkOpTypeName builds on it to print either the name or the bare number, so a code that no
 * constant has still prints. The error-code sets are built once, wrapped unmodifiable and handed
 * out by reference through the getters. HighlightTag pairs the tags the caller asked for with the
 * tags actually given to the data nodes.
 */
package com.adventnet.zoho.search.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Constants shared by the search, index and DFS code. The int codes of CHANGE_TYPE, CHUNK_OP_TYPE,
 * SEARCH_POLICY, FieldCacheLevel and IndexStatus are stored in tables and sent by clients, so a
 * code never changes once given. The enums looked up by ordinal (SEARCH_FEATURE_TYPE,
 * CHUNK_RETURN_TYPE, IRRELEVANT_CUTOFF_TYPE, RESULT_BUCKET) keep their declaration order.
 */
public class SearchDFSConstants {

    /**
     * Index types, the same numbers as SearchResObjMarshaller.getIndexName.
     */
    public static final int userIndex = 1;
    /**
     * The index type codes run from 1 to 7 with no gap, and no index type uses 0.
     */
    public static final int sharedIndex = 2;
    public static final int groupIndex = 3;
    public static final int publicIndex = 4;
    public static final int orgIndex = 5;
    public static final int workSpaceIndex = 6;
    public static final int folderSharedIndex = 7;

    /**
     * Sort field types of ZSSortField. Any other value sorts as a string.
     */
    public static final int sortFieldString = 0;
    public static final int sortFieldInt = 1;
    public static final int sortFieldLong = 2;
    public static final int sortFieldFloat = 3;
    public static final int sortFieldDouble = 4;
    public static final int sortFieldScore = 5;

    /**
     * A search word is split only when its length is within these bounds (both inclusive).
     */
    public static final int searchWordMinimumLengthToSplit = 4;
    /**
     * Example: a word of 4 letters and one of 30 letters are both split, while words of 3 or 31
     * letters are left whole.
     */
    public static final int searchWordMaximumLengthToSplit = 30;

    /**
     * Elided articles stripped from the front of a token ("l'avion" gives "avion").
     */
    public static final List<String> ELISION_CHAR_LIST = Collections.unmodifiableList(Arrays.asList(
            "l", "m", "t", "qu", "n", "s", "j", "d", "c", "jusqu", "quoiqu", "lorsqu", "puisqu"));

    /**
     * Data node error codes that every replica would give for the same query, so the search is
     * not retried on another replica. 180 is the query parse failure.
     */
    public static final Set<Long> COMMON_SEARCH_FAILURES = Collections.unmodifiableSet(new HashSet<Long>(Arrays.asList(180L)));

    /**
     * Index error codes (as text) that keep the account in the lock details table. 90 is the code
     * of a data node failure that names no code of its own.
     */
    private static final Set<String> MAJOR_EXCEPTIONS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("90")));

    /**
     * Per-change error codes (as text) that a successful batch may report: 22 bulk update kept
     * for later, 55 document not found in index, 57 field type mismatch.
     */
    private static final Set<String> MINOR_EXCEPTIONS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("22", "55", "57")));

    /**
     * Returns the shared unmodifiable set itself, so a caller's add or remove throws
     * UnsupportedOperationException. Codes are matched as text, so contains("90") is true, but a
     * Long or Integer 90 never matches.
     */
    public static Set<String> getMajorExceptions() {
        return MAJOR_EXCEPTIONS;
    }

    /**
     * Also shared and unmodifiable; a batch error code must be looked up as its decimal text, e.g.
     * "55".
     */
    public static Set<String> getMinorExceptions() {
        return MINOR_EXCEPTIONS;
    }

    /**
     * The CHUNK_OP_TYPE with the given code, or null when no type has it.
     */
    public static CHUNK_OP_TYPE getChunkOpType(int chunkOpTypeInt) {
        // Linear scan over all constants. The codes are distinct, so at most one constant can
        // match. Example: 15 returns REFRESH_INDEX even though it is declared after
        // UPGRADE_INDEX(19), because matching is by value, not by position.
        for (CHUNK_OP_TYPE chunkOpType : CHUNK_OP_TYPE.values()) {
            if (chunkOpType.getValue() == chunkOpTypeInt) {
                return chunkOpType;
            }
        }
        // Codes with no constant, such as 20 or any negative number, end here.
        return null;
    }

    /**
     * The chunk op type code for a client change type (IndexUtil.getChunkOpTypeForChangeType).
     * An unknown change type throws.
     */
    public static int getChunkOpTypeInt(int changeType) throws Exception {
        // getValue is used rather than the ordinal, so MODULE_REINDEX gives 16, not its ordinal
        // 15.
        return IndexUtil.getChunkOpTypeForChangeType(changeType).getValue();
    }

    /**
     * The name of the chunk op type with this code; an unknown code is returned as its number.
     */
    public static String getChunkOpTypeName(int chunkOpTypeInt) {
        CHUNK_OP_TYPE chunkOpType = getChunkOpType(chunkOpTypeInt);
        // Example: 9 gives "DELETE_AND_ADD" and 20 gives "20", so the result is never null.
        return (chunkOpType != null) ? chunkOpType.name() : String.valueOf(chunkOpTypeInt);
    }

    /**
     * Change types as clients send them in CHANGE_TYPE. toString gives the number, so
     * ("" + REINDEX_CHANGE) equals the request parameter. A reindex is a start change, its data
     * changes and an end change.
     */
    public enum CHANGE_TYPE {
        /**
         * The codes are not contiguous, and the start, change and end codes of a group are
         * consecutive, e.g. 40, 41, 42. No getter exists, so the number is read only through
         * toString.
         */
        REINDEX_START_CHANGE(8),
        REINDEX_CHANGE(9),
        REINDEX_END_CHANGE(10),
        TRASH_INDEX_CHANGE(17),
        MODULE_REINDEX_START_CHANGE(18),
        MODULE_REINDEX_CHANGE(19),
        OFFLINE_APPEND_INDEX_START_CHANGE(40),
        OFFLINE_APPEND_INDEX_CHANGE(41),
        OFFLINE_APPEND_INDEX_END_CHANGE(42),
        CRITERIA_BASED_REINDEX_START_CHANGE(44),
        CRITERIA_BASED_REINDEX_CHANGE(45),
        CRITERIA_BASED_REINDEX_END_CHANGE(46);

        private final int value;

        CHANGE_TYPE(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // Example: OFFLINE_APPEND_INDEX_CHANGE prints "41", not its name, so string
            // concatenation and logs show the number; use name() to get the constant name.
            return String.valueOf(value);
        }
    }

    /**
     * Operation types of the rows in the index operations tables (column CHUNK_OP_TYPE). toString
     * gives the code, as written to and compared with that column.
     */
    public enum CHUNK_OP_TYPE {
        /**
         * The codes are unique but have gaps and are not in declaration order (REFRESH_INDEX 15
         * sits after UPGRADE_INDEX 19), so ordinal() must never stand in for the code.
         */
        INSERT(0),
        UPDATE(1),
        DELETE(2),
        DELETE_ON_CRITERIA(3),
        UPDATE_ON_CRITERIA(4),
        INITIAL_SYNC_CONTENT_UPDATE(5),
        INITIAL_SYNC_META(6),
        REINDEX(7),
        INDEX_OPERATION_LOCK(8),
        DELETE_AND_ADD(9),
        BULK_INSERT(10),
        BULK_UPDATE(11),
        BULK_DELETE(12),
        INITIAL_SYNC(13),
        TRASH_INDEX(14),
        MODULE_REINDEX(16),
        GET_AND_ADD(17),
        PK_BASED_BULK_DELETE(18),
        UPGRADE_INDEX(19),
        REFRESH_INDEX(15),
        INDEXCOPY(25),
        OFFLOAD_LOCK(30),
        OFFLOAD_INDEX(31),
        OFFLINE_APPEND_INDEX(41),
        CRITERIA_BASED_REINDEX(45),
        END_OF_CHANGE(50),
        SHARD_LOCK_DISABLE(51);

        private final int value;

        CHUNK_OP_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Gives the same number as getValue, as text, e.g. DELETE gives "2".
            // String.valueOf(chunkOpType) therefore gives the column value, not the name.
            return String.valueOf(value);
        }
    }

    /**
     * How a vector search returns the chunks of one document; sent as the ordinal.
     */
    public enum CHUNK_RETURN_TYPE {
        /**
         * The ordinals are UNIQUE 0, N_MAX 1, ALL 2 and NONE 3; a new type goes at the end so
         * these stay the same.
         */
        UNIQUE, N_MAX, ALL, NONE
    }

    /**
     * How irrelevant results are cut off after a vector or hybrid search; sent as the ordinal.
     */
    public enum IRRELEVANT_CUTOFF_TYPE {
        /**
         * MEAN is ordinal 6. Reordering the constants would change what an already sent number
         * means.
         */
        NONE, PERCENTAGE, RELATIVE_GAP, MEAN_AND_PERCENTAGE, BAND_PERCENTILE, CLUSTER_NORMALIZED_BUCKET, MEAN
    }

    /**
     * Relevance bucket of a result, written as the ordinal in the result's bucket_id field.
     */
    public enum RESULT_BUCKET {
        /**
         * TOP is written as 0, MEDIUM as 1 and LEAST as 2.
         */
        TOP, MEDIUM, LEAST
    }

    /**
     * Kind of search, sent as the ordinal in the feature_type parameter; 0 when absent.
     */
    public enum SEARCH_FEATURE_TYPE {
        /**
         * NONE is ordinal 0, so an absent parameter reads as NONE; HYBRID_SEARCH is 4.
         */
        NONE, GLOBAL_SEARCH, ORGINDEX_SEARCH, VECTOR_SEARCH, HYBRID_SEARCH
    }

    /**
     * Per-account search policy, stored as SEARCH_POLICY_ID in AccountSearchPolicy.
     */
    public enum SEARCH_POLICY {
        DEFAULT_SEARCH_POLICY(0),
        DR_SEARCH_POLICY(1),
        LOADBASED_SEARCH_POLICY(2);

        private final int value;

        SEARCH_POLICY(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The policy with this id, or null when none has it.
         */
        public static SEARCH_POLICY getByValue(int value) {
            // Linear scan. Example: 2 gives LOADBASED_SEARCH_POLICY and 3 gives null, so callers
            // must handle an unknown stored id.
            for (SEARCH_POLICY policy : values()) {
                if (policy.value == value) {
                    return policy;
                }
            }
            return null;
        }
    }

    /**
     * Where the data nodes cache the field configuration (setting DFS_FIELD_CACHE_LEVEL).
     */
    public enum FieldCacheLevel {
        /**
         * No lookup by level is defined here; getLevel gives 0, 1 or 2.
         */
        NOT_ENABLED(0),
        GLOBAL(1),
        SERVICE(2);

        private final int level;

        FieldCacheLevel(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }

    /**
     * Index status reported for notify ids.
     */
    public enum IndexStatus {
        /**
         * Ids start at 1, so no status has id 0.
         */
        COMPLETED(1),
        FAILED(2),
        LOCKED(3);

        private final int id;

        IndexStatus(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Delta services a reindex may be meant for.
     */
    public enum deltaServices {
        /**
         * No code is attached to this constant, so only its name or ordinal can identify it.
         */
        VECTOR_INDEX
    }

    /**
     * Highlight tags of search summaries. The original tags are what the caller asked for,
     * e.g. {@code <span class="searchres_highlight">} and {@code </span>}. With the updated build
     * the data nodes mark matches with plain placeholder tags, which the summary code puts back
     * as the original tags after HTML-escaping; otherwise they mark them with the original tags.
     */
    public static class HighlightTag {

        /**
         * The placeholders are fixed and do not depend on the tag or cssClass, so every instance
         * built with buildUpdated uses the same ones.
         */
        private static final String PLACEHOLDER_PRE_TAG = "<summaryhighlighter>";
        private static final String PLACEHOLDER_POST_TAG = "</summaryhighlighter>";

        private final String orginalPreTag;
        private final String orginalPostTag;
        private final String preTag;
        private final String postTag;

        /**
         * Private, so instances come only from getInstance; all four tags are final and set once.
         */
        private HighlightTag(String orginalPreTag, String orginalPostTag, String preTag, String postTag) {
            this.orginalPreTag = orginalPreTag;
            this.orginalPostTag = orginalPostTag;
            this.preTag = preTag;
            this.postTag = postTag;
        }

        /**
         * A null or blank cssClass gives the tag without a class attribute.
         */
        public static HighlightTag getInstance(String tag, String cssClass, boolean buildUpdated) {
            // A null tag throws NullPointerException here. Surrounding spaces are dropped, so " em
            // " and "em" give the same tags.
            String tagName = tag.trim();
            // Example: tag "span" with cssClass " hl " gives <span class="hl">, and with cssClass
            // null or "  " it gives <span>.
            String orginalPreTag = (cssClass == null || cssClass.trim().isEmpty()) ? "<" + tagName + ">" : "<" + tagName + " class=\"" + cssClass.trim() + "\">";
            String orginalPostTag = "</" + tagName + ">";
            // The caller's tags are kept in either case, so the summary code can always map the
            // placeholders back to them.
            if (buildUpdated) {
                return new HighlightTag(orginalPreTag, orginalPostTag, PLACEHOLDER_PRE_TAG, PLACEHOLDER_POST_TAG);
            }
            // Without the updated build, the tags sent and the caller's tags are the same strings.
            return new HighlightTag(orginalPreTag, orginalPostTag, orginalPreTag, orginalPostTag);
        }

        public String getOrginalPreTag() {
            return orginalPreTag;
        }

        public String getOrginalPostTag() {
            return orginalPostTag;
        }

        public String getPreTag() {
            return preTag;
        }

        public String getPostTag() {
            return postTag;
        }
    }
}
