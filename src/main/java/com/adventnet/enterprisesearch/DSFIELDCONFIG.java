/*
 * Names the DSFieldConfig table and its thirteen columns as string constants, with an int constant
 * for each column giving its position from 1 to 13 in declaration order. DS_ID and FIELD_NAME come
 * first at 1 and 2, followed by FIELD_TYPE and per-field settings such as RETURNABLE, FACET and
 * HIGHLIGHT.
 */
package com.adventnet.enterprisesearch;

final public class DSFIELDCONFIG{
    private DSFIELDCONFIG(){}
    public static final String TABLE = "DSFieldConfig";

    public static final String DS_ID = "DS_ID";
    public static final int DS_ID_IDX = 1;

    public static final String FIELD_NAME = "FIELD_NAME";
    public static final int FIELD_NAME_IDX = 2;

    public static final String FIELD_TYPE = "FIELD_TYPE";
    public static final int FIELD_TYPE_IDX = 3;

    public static final String INDEX_PREFERENCE = "INDEX_PREFERENCE";
    public static final int INDEX_PREFERENCE_IDX = 4;

    public static final String RETURNABLE = "RETURNABLE";
    public static final int RETURNABLE_IDX = 5;

    public static final String ALL_FIELDS = "ALL_FIELDS";
    public static final int ALL_FIELDS_IDX = 6;

    public static final String DOCVALUE = "DOCVALUE";
    public static final int DOCVALUE_IDX = 7;

    public static final String FACET = "FACET";
    public static final int FACET_IDX = 8;

    public static final String HIGHLIGHT = "HIGHLIGHT";
    public static final int HIGHLIGHT_IDX = 9;

    public static final String SPLIT_VALUE_FACET = "SPLIT_VALUE_FACET";
    public static final int SPLIT_VALUE_FACET_IDX = 10;

    public static final String SEARCH_BOOST = "SEARCH_BOOST";
    public static final int SEARCH_BOOST_IDX = 11;

    public static final String ANALYZER_TYPE = "ANALYZER_TYPE";
    public static final int ANALYZER_TYPE_IDX = 12;

    /**
     * COPY_TO_FIELD is the last column at 13, so a column added after it would take 14 to keep the
     * positions consecutive.
     */
    public static final String COPY_TO_FIELD = "COPY_TO_FIELD";
    public static final int COPY_TO_FIELD_IDX = 13;

}
