/*
 * Names the "FileFormatSupported" table and its only column, FILE_FORMAT, at position 1.
 */
package com.adventnet.zohosearch;

public final class FILEFORMATSUPPORTED
{
    private FILEFORMATSUPPORTED(){}

    public static final String TABLE = "FileFormatSupported";

    public static final String FILE_FORMAT = "FILE_FORMAT";
    public static final int    FILE_FORMAT_IDX = 1;

}
