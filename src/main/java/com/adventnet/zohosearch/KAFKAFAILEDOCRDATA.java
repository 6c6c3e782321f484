/*
 * Holds a table name and its two columns as string and index constants: ID at position 1 and VALUE
 * at position 2.
 */
package com.adventnet.zohosearch;

public final class KAFKAFAILEDOCRDATA {
    private KAFKAFAILEDOCRDATA() {}
    public static final String TABLE = "KafkaFailedOCRData";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String VALUE = "VALUE";
    public static final int VALUE_IDX = 2;

}
