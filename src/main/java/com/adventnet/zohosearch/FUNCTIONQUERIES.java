/*
 * Names the FunctionQueries table and its two columns, QUERY_NAME at 1 and QUERY_VALUE at 2, as
 * constants in a class that cannot be instantiated.
 */
package com.adventnet.zohosearch;

public final class FUNCTIONQUERIES
{
    private FUNCTIONQUERIES()
    {
    }

    public static final String TABLE = "FunctionQueries";

    public static final String QUERY_NAME = "QUERY_NAME";
    public static final int QUERY_NAME_IDX = 1;
    public static final String QUERY_VALUE= "QUERY_VALUE";
    public static final int QUERY_VALUE_IDX = 2;

}
