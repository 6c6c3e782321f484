/*
 * Names the AskZiaKnowledgeInstructions table and its columns as string constants, each paired
 * with an _IDX number counted from 1 in declaration order.
 */
package com.adventnet.askziauserdb;

public final class ASKZIAKNOWLEDGEINSTRUCTIONS
{
    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private ASKZIAKNOWLEDGEINSTRUCTIONS()
    {
    }
    public static final String TABLE = "AskZiaKnowledgeInstructions";
    /*
    * IDX Definition for the table AskZiaKnowledgeInstructions
    */
    public static final String ID = "ID";
    public static final int ID_IDX = 1;
    public static final String INSTRUCTIONS = "INSTRUCTIONS";
    public static final int INSTRUCTIONS_IDX = 2;
    public static final String ENABLED = "ENABLED";
    public static final int ENABLED_IDX = 3;
    public static final String CREATED_TIME = "CREATED_TIME";
    public static final int CREATED_TIME_IDX = 4;
    public static final String UPDATED_TIME = "UPDATED_TIME";
    public static final int UPDATED_TIME_IDX = 5;
}
