/*
 * Names the AskZiaCapability table and its columns as string constants, each paired with an _IDX
 * number counted from 1 in declaration order.
 */
package com.adventnet.askziauserdb;

public final class ASKZIACAPABILITY
{
    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private ASKZIACAPABILITY()
    {
    }
    public static final String TABLE = "AskZiaCapability";
    /*
    * IDX Definition for the table AskZiaCapability
    */
    public static final String ID = "ID";
    public static final int ID_IDX = 1;
    public static final String PROFILE_ID = "PROFILE_ID";
    public static final int PROFILE_ID_IDX = 2;
    public static final String CAPABILITY_KEY = "CAPABILITY_KEY";
    public static final int CAPABILITY_KEY_IDX = 3;
    public static final String ENABLED = "ENABLED";
    public static final int ENABLED_IDX = 4;
}
