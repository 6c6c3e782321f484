/*
 * Names the AskZiaServicesConfig table and its columns as string constants, each paired with an
 * _IDX number counted from 1 in declaration order.
 */
package com.adventnet.askziauserdb;

public final class ASKZIASERVICESCONFIG
{
    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private ASKZIASERVICESCONFIG()
    {
    }
    public static final String TABLE = "AskZiaServicesConfig";
    /*
    * IDX Definition for the table AskZiaServicesConfig
    */
    public static final String ID = "ID";
    public static final int ID_IDX = 1;
    public static final String PROFILE_ID = "PROFILE_ID";
    public static final int PROFILE_ID_IDX = 2;
    public static final String SERVICE_ID = "SERVICE_ID";
    public static final int SERVICE_ID_IDX = 3;
    public static final String ENABLED = "ENABLED";
    public static final int ENABLED_IDX = 4;
    public static final String KNOWLEDGE_INSTRUCTION_ID = "KNOWLEDGE_INSTRUCTION_ID";
    public static final int KNOWLEDGE_INSTRUCTION_ID_IDX = 5;
}
