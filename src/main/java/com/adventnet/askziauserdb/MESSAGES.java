/*
 * Names the Messages table and its columns as string constants, each paired with an _IDX number
 * counted from 1 in declaration order.
 */
package com.adventnet.askziauserdb;

public final class MESSAGES
{
    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private MESSAGES()
    {
    }
    public static final String TABLE = "Messages";
    /*
    * IDX Definition for the table Messages
    */
    public static final String MESSAGE_ID = "MESSAGE_ID";
    public static final int MESSAGE_ID_IDX = 1;
    public static final String THREAD_ID = "THREAD_ID";
    public static final int THREAD_ID_IDX = 2;
    public static final String ROLE = "ROLE";
    public static final int ROLE_IDX = 3;
    public static final String CREATED_TIME = "CREATED_TIME";
    public static final int CREATED_TIME_IDX = 4;
    public static final String VERSION = "VERSION";
    public static final int VERSION_IDX = 5;
}
