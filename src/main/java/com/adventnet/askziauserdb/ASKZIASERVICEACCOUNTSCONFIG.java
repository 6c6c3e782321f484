/*
 * Names the AskZiaServiceAccountsConfig table and its columns as string constants, each paired
 * with an _IDX number counted from 1 in declaration order.
 */
package com.adventnet.askziauserdb;

public final class ASKZIASERVICEACCOUNTSCONFIG
{
    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private ASKZIASERVICEACCOUNTSCONFIG()
    {
    }
    public static final String TABLE = "AskZiaServiceAccountsConfig";
    /*
    * IDX Definition for the table AskZiaServiceAccountsConfig
    */
    public static final String ID = "ID";
    public static final int ID_IDX = 1;
    public static final String SERVICE_CONFIG_ID = "SERVICE_CONFIG_ID";
    public static final int SERVICE_CONFIG_ID_IDX = 2;
    public static final String ACCOUNT_ID = "ACCOUNT_ID";
    public static final int ACCOUNT_ID_IDX = 3;
    public static final String ENABLED = "ENABLED";
    public static final int ENABLED_IDX = 4;
    public static final String IS_PRIMARY = "IS_PRIMARY";
    public static final int IS_PRIMARY_IDX = 5;
}
