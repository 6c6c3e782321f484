/*
 * Holds the FieldConfigTable table name and twenty-four columns, each string paired with an int
 * position from 1 to 24 in declaration order, so a position is one more than the count of names
 * declared before it; INDEX_SIMILARITY, the nineteenth name, gets 19. The first eight names and
 * positions match FIELDCONFIG, and the sixteen after them run from CUSTOM_ANALYZER_ID at 9 to
 * MODIFIED_TIME at 24.
 */
package com.adventnet.connector;

public final class FIELDCONFIGTABLE
{
	private FIELDCONFIGTABLE(){}
	public static final String TABLE = "FieldConfigTable";

	public static final String FIELD_ID = "FIELD_ID";
	public static final int FIELD_ID_IDX = 1;
	public static final String FIELD_NAME = "FIELD_NAME";
	public static final int FIELD_NAME_IDX = 2;
	public static final String FIELD_TYPE = "FIELD_TYPE";
	public static final int FIELD_TYPE_IDX = 3;
	public static final String INDEX_PREFERENCE = "INDEX_PREFERENCE";
	public static final int INDEX_PREFERENCE_IDX = 4;
	public static final String DOCVALUE = "DOCVALUE";
	public static final int DOCVALUE_IDX = 5;
	public static final String FACET = "FACET";
	public static final int FACET_IDX = 6;
	public static final String SPLIT_VALUE_FACET = "SPLIT_VALUE_FACET";
	public static final int SPLIT_VALUE_FACET_IDX = 7;
	public static final String ANALYZER_TYPE = "ANALYZER_TYPE";
	public static final int ANALYZER_TYPE_IDX = 8;
	/**
	 * From here on the positions go past FIELDCONFIG, which stops at ANALYZER_TYPE (8), so only
	 * indexes up to 8 agree between the two classes.
	 */
	public static final String CUSTOM_ANALYZER_ID = "CUSTOM_ANALYZER_ID";
	public static final int CUSTOM_ANALYZER_ID_IDX = 9;
	public static final String ALL_FIELDS = "ALL_FIELDS";
	public static final int ALL_FIELDS_IDX = 10;
	public static final String IS_DELETED = "IS_DELETED";
	public static final int IS_DELETED_IDX = 11;
	public static final String COPY_TO_FIELD_ID = "COPY_TO_FIELD_ID";
	public static final int COPY_TO_FIELD_ID_IDX = 12;
	public static final String RETURNABLE = "RETURNABLE";
	public static final int RETURNABLE_IDX = 13;
	public static final String SEARCH_BOOST = "SEARCH_BOOST";
	public static final int SEARCH_BOOST_IDX = 14;
	public static final String HIGHLIGHT = "HIGHLIGHT";
	public static final int HIGHLIGHT_IDX = 15;
	/**
	 * VECTORIZER at 16 is a separate column from VECTOR_CONFIG_ID at 17.
	 */
	public static final String VECTORIZER = "VECTORIZER";
	public static final int VECTORIZER_IDX = 16;
	/**
	 * VECTOR_CONFIG_ID (17) and NEW_VECTOR_CONFIG_ID (18) are adjacent but distinct positions, so
	 * their index constants are not interchangeable.
	 */
	public static final String VECTOR_CONFIG_ID = "VECTOR_CONFIG_ID";
	public static final int VECTOR_CONFIG_ID_IDX = 17;
	public static final String NEW_VECTOR_CONFIG_ID = "NEW_VECTOR_CONFIG_ID";
	public static final int NEW_VECTOR_CONFIG_ID_IDX = 18;
	public static final String INDEX_SIMILARITY = "INDEX_SIMILARITY";
	public static final int INDEX_SIMILARITY_IDX = 19;
	public static final String MULTI_VALUE = "MULTI_VALUE";
	public static final int MULTI_VALUE_IDX = 20;
	/**
	 * The four CREATED_ and MODIFIED_ columns close the list at 21 to 24; keeping declaration
	 * order, a column appended after them would take 25.
	 */
	public static final String CREATED_BY = "CREATED_BY";
	public static final int CREATED_BY_IDX = 21;
	public static final String MODIFIED_BY = "MODIFIED_BY";
	public static final int MODIFIED_BY_IDX = 22;
	public static final String CREATED_TIME = "CREATED_TIME";
	public static final int CREATED_TIME_IDX = 23;
	public static final String MODIFIED_TIME = "MODIFIED_TIME";
	public static final int MODIFIED_TIME_IDX = 24;

}
