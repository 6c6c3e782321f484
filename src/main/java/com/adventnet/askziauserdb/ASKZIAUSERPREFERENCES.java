/*
 * Names the AskZiaUserPreferences table and its ID, KEY and VALUE columns, each paired with an
 * _IDX number counted from 1.
 */
package com.adventnet.askziauserdb;

public final class ASKZIAUSERPREFERENCES
{
    private ASKZIAUSERPREFERENCES()
    {
    }
    public static final String TABLE = "AskZiaUserPreferences";
    /*
    * IDX Definition for the table AskZiaUserPreferences
    */
    public static final String ID = "ID";
    public static final int ID_IDX = 1;
    public static final String KEY = "KEY";
    public static final int KEY_IDX = 2;
    public static final String VALUE = "VALUE";
    public static final int VALUE_IDX = 3;
}
