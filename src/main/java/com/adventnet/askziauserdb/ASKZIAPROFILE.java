/*
 * Names the AskZiaProfile table and its columns as string constants, each paired with an _IDX
 * number counted from 1 in declaration order.
 */
package com.adventnet.askziauserdb;

public final class ASKZIAPROFILE
{
    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private ASKZIAPROFILE()
    {
    }
    public static final String TABLE = "AskZiaProfile";
    /*
    * IDX Definition for the table AskZiaProfile
    */
    public static final String ID = "ID";
    public static final int ID_IDX = 1;
    public static final String NAME = "NAME";
    public static final int NAME_IDX = 2;
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final int DESCRIPTION_IDX = 3;
    /**
     * The same column name appears in AskZiaServicesConfig, at position 5 there.
     */
    public static final String KNOWLEDGE_INSTRUCTION_ID = "KNOWLEDGE_INSTRUCTION_ID";
    public static final int KNOWLEDGE_INSTRUCTION_ID_IDX = 4;
    public static final String CREATED_TIME = "CREATED_TIME";
    public static final int CREATED_TIME_IDX = 5;
    public static final String LAST_UPDATED_TIME = "LAST_UPDATED_TIME";
    public static final int LAST_UPDATED_TIME_IDX = 6;
}
