/*
 * Each Field constant builds both spellings of its name once, in its constructor, and get picks
 * one by the field model flag.
 */
package com.adventnet.zoho.search.util;

/**
 * Names of the fields the grid itself adds to every indexed document. The old field model uses
 * the plain names; the new field model prefixes them with "_zs_" so they cannot clash with a
 * service's own fields.
 */
public class LuceneIndexConstants {

    public enum Field {
        MODULE_ID("module_id"),
        SERVICE("service"),
        DOC_TYPE("doc_type"),
        LD_ID("ld_id"),
        PARENT_LD_ID("parent_ld_id"),
        DFS_BLOCK_ID("dfs_block_id"),
        IS_ENCRYPTED("is_encrypted"),
        GEO("geo"),
        ALL_FIELDS("all_fields"),
        NONEMPTY("nonempty");

        public final String oldKey;
        public final String newKey;

        Field(String oldKey) {
            this.oldKey = oldKey;
            this.newKey = "_zs_" + oldKey;
        }
    }

    /**
     * e.g. get(Field.SERVICE, true) gives "_zs_service" and get(Field.SERVICE, false) gives
     * "service".
     */
    public static String get(Field field, boolean isNewFieldModel) {
        return isNewFieldModel ? field.newKey : field.oldKey;
    }
}
