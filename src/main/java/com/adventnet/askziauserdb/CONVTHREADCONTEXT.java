/*
 * Names the ConvThreadContext table and its columns as string constants, each paired with an _IDX
 * number counted from 1 in declaration order.
 */
package com.adventnet.askziauserdb;

public final class CONVTHREADCONTEXT
{
    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private CONVTHREADCONTEXT()
    {
    }
    public static final String TABLE = "ConvThreadContext";
    /*
    * IDX Definition for the table ConvThreadContext
    */
    public static final String THREAD_ID = "THREAD_ID";
    public static final int THREAD_ID_IDX = 1;
    public static final String CONTENT_NAME = "CONTENT_NAME";
    public static final int CONTENT_NAME_IDX = 2;
    public static final String CONTENT = "CONTENT";
    public static final int CONTENT_IDX = 3;
    public static final String VERSION = "VERSION";
    public static final int VERSION_IDX = 4;
}
