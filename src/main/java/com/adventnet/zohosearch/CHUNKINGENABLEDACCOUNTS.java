/*
 * Names the "ChunkingEnabledAccounts" table and its six columns as string constants with 1-based
 * indices.
 */
package com.adventnet.zohosearch;

public  final class CHUNKINGENABLEDACCOUNTS
{
    private CHUNKINGENABLEDACCOUNTS()
    {
    }
    public static final String TABLE = "ChunkingEnabledAccounts";

    /**
     * Unlike the classes that start with ID or CHANGE_ID, this one starts with SERVICE_NAME at
     * index 1.
     */
    public static final String SERVICE_NAME = "SERVICE_NAME";
    public static final int SERVICE_NAME_IDX = 1;
    public static final String STORE_NAME = "STORE_NAME";
    public static final int STORE_NAME_IDX = 2;
    public static final String MODULE_ID = "MODULE_ID";
    public static final int MODULE_ID_IDX = 3;
    public static final String CHUNKER_TYPE = "CHUNKER_TYPE";
    public static final int CHUNKER_TYPE_IDX = 4;
    public static final String LLM_TYPE = "LLM_TYPE";
    public static final int LLM_TYPE_IDX = 5;
    public static final String ADDED_TIME = "ADDED_TIME";
    public static final int ADDED_TIME_IDX = 6;
}
