/*
 * Names the AskZiaChatThreads table and its seven columns as string constants, each paired with an
 * _IDX number counted from 1 in declaration order.
 */
package com.adventnet.askziauserdb;

public final class ASKZIACHATTHREADS
{
    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private ASKZIACHATTHREADS()
    {
    }
    public static final String TABLE = "AskZiaChatThreads";
    /*
    * IDX Definition for the table AskZiaChatThreads
    */
    public static final String THREAD_ID = "THREAD_ID";
    public static final int THREAD_ID_IDX = 1;
    public static final String BOT_NAME = "BOT_NAME";
    public static final int BOT_NAME_IDX = 2;
    public static final String THREAD_TITLE = "THREAD_TITLE";
    public static final int THREAD_TITLE_IDX = 3;
    public static final String CREATED_TIME = "CREATED_TIME";
    public static final int CREATED_TIME_IDX = 4;
    public static final String LAST_UPDATED_TIME = "LAST_UPDATED_TIME";
    public static final int LAST_UPDATED_TIME_IDX = 5;
    public static final String IS_TITLE_AUTO_UPDATABLE = "IS_TITLE_AUTO_UPDATABLE";
    public static final int IS_TITLE_AUTO_UPDATABLE_IDX = 6;
    /**
     * PROFILE_ID sits last, at position 7, after the timestamp and title flag columns.
     */
    public static final String PROFILE_ID = "PROFILE_ID";
    public static final int PROFILE_ID_IDX = 7;
}
