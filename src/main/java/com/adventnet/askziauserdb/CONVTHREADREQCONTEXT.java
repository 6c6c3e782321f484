/*
 * Names the ConvThreadReqContext table and its columns as string constants, each paired with an
 * _IDX number counted from 1 in declaration order.
 */
package com.adventnet.askziauserdb;

public final class CONVTHREADREQCONTEXT
{
    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private CONVTHREADREQCONTEXT()
    {
    }
    public static final String TABLE = "ConvThreadReqContext";
    /*
    * IDX Definition for the table ConvThreadReqContext
    */
    public static final String THREAD_REQUEST_CONTEXT_ID = "THREAD_REQUEST_CONTEXT_ID";
    public static final int THREAD_REQUEST_CONTEXT_ID_IDX = 1;
    /**
     * THREAD_ID is second here, after this table's own ID column, while in ConvThreadContext it
     * comes first.
     */
    public static final String THREAD_ID = "THREAD_ID";
    public static final int THREAD_ID_IDX = 2;
    public static final String REQUEST_ID = "REQUEST_ID";
    public static final int REQUEST_ID_IDX = 3;
    public static final String REQUEST_CONTEXT_DATA = "REQUEST_CONTEXT_DATA";
    public static final int REQUEST_CONTEXT_DATA_IDX = 4;
    public static final String REQUEST_CREATED_TIME = "REQUEST_CREATED_TIME";
    public static final int REQUEST_CREATED_TIME_IDX = 5;
    public static final String VERSION = "VERSION";
    public static final int VERSION_IDX = 6;
}
