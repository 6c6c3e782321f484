/*
 * Names the MessageParts table and its columns as string constants, each paired with an _IDX
 * number counted from 1 in declaration order.
 */
package com.adventnet.askziauserdb;

public final class MESSAGEPARTS
{
    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private MESSAGEPARTS()
    {
    }
    public static final String TABLE = "MessageParts";
    /*
    * IDX Definition for the table MessageParts
    */
    public static final String MESSAGE_PART_ID = "MESSAGE_PART_ID";
    public static final int MESSAGE_PART_ID_IDX = 1;
    public static final String MESSAGE_ID = "MESSAGE_ID";
    public static final int MESSAGE_ID_IDX = 2;
    public static final String PART_NAME = "PART_NAME";
    public static final int PART_NAME_IDX = 3;
    public static final String PART_CONTENT = "PART_CONTENT";
    public static final int PART_CONTENT_IDX = 4;
    public static final String CONTENT_TYPE = "CONTENT_TYPE";
    public static final int CONTENT_TYPE_IDX = 5;
    /**
     * The column is literally named ORDER, the same word as an SQL keyword.
     */
    public static final String ORDER = "ORDER";
    public static final int ORDER_IDX = 6;
}
