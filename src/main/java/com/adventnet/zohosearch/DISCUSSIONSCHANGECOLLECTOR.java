/*
 * Holds the name of the DiscussionsChangeCollector table and, for each of its columns, a String
 * with the column name and an int giving that column's 1-based position. The positions run from 1
 * to 26 without gaps, in declaration order, so any code that reads or writes columns by index
 * depends on that order. Every member is a static constant expression, so classes that use these
 * values keep the old ones until they are rebuilt.
 */
package com.adventnet.zohosearch;

public final class DISCUSSIONSCHANGECOLLECTOR
{
	
	/**
	 * Private and empty, so this final class cannot be instantiated or extended; only its static
	 * fields are used.
	 */
	private DISCUSSIONSCHANGECOLLECTOR()
	{
	}
	/**
	 * The table name is mixed case, unlike the upper-case class name and column names.
	 */
	public static final String TABLE = "DiscussionsChangeCollector";
	
	/**
	 * Each String value equals its field name, and the paired _IDX value starts at 1 here, not 0.
	 */
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	
	public static final String CHANGE_TIME = "CHANGE_TIME";
	public static final int CHANGE_TIME_IDX = 2;
	
	public static final String SOID = "SOID";
	public static final int SOID_IDX = 3;
	
	public static final String FORUM_ID = "FORUM_ID";
	public static final int FORUM_ID_IDX = 4;
	
	public static final String DOCUMENT_ID = "DOCUMENT_ID";
	public static final int DOCUMENT_ID_IDX = 5;
	
	public static final String TOPIC_NAME = "TOPIC_NAME";
	public static final int TOPIC_NAME_IDX = 6;
	
	public static final String CATEGORY_ID = "CATEGORY_ID";
	public static final int CATEGORY_ID_IDX = 7;
	
	public static final String TOPIC_TYPE = "TOPIC_TYPE";
	public static final int TOPIC_TYPE_IDX = 8;
	
	public static final String RESPONSE_ID = "RESPONSE_ID";
	public static final int RESPONSE_ID_IDX = 9;
	
	public static final String AUTHOR_NAME = "AUTHOR_NAME";
	public static final int AUTHOR_NAME_IDX = 10;
	
	public static final String SCREEN_NAME = "SCREEN_NAME";
	public static final int SCREEN_NAME_IDX = 11;
	
	public static final String AUTHOR_ID = "AUTHOR_ID";
	public static final int AUTHOR_ID_IDX = 12;
	
	public static final String TAGS = "TAGS";
	public static final int TAGS_IDX = 13;
	
	public static final String CREATED_DATE = "CREATED_DATE";
	public static final int CREATED_DATE_IDX = 14;
	
	public static final String LAST_MODIFIED_TIME = "LAST_MODIFIED_TIME";
	public static final int LAST_MODIFIED_TIME_IDX = 15;
	
	public static final String IS_TRASH = "IS_TRASH";
	public static final int IS_TRASH_IDX = 16;
	
	public static final String META_CHANGE = "META_CHANGE";
	public static final int META_CHANGE_IDX = 17;
	
	public static final String DOC_CHANGE = "DOC_CHANGE";
	public static final int DOC_CHANGE_IDX = 18;
	
	public static final String DELETED = "DELETED";
	public static final int DELETED_IDX = 19;
	
	public static final String ORG_CHANGE = "ORG_CHANGE";
	public static final int ORG_CHANGE_IDX = 20;
	
	public static final String SHARED_TO_ORG = "SHARED_TO_ORG";
	public static final int SHARED_TO_ORG_IDX = 21;
	
	public static final String RESPONSE_AUTHORS = "RESPONSE_AUTHORS";
	public static final int RESPONSE_AUTHORS_IDX = 22;
	
	public static final String FAIL_PROCESSED = "FAIL_PROCESSED";
	public static final int FAIL_PROCESSED_IDX = 23;
	
	public static final String TOPIC_ATTACHMENT = "TOPIC_ATTACHMENT";
	public static final int TOPIC_ATTACHMENT_IDX = 24;
	
	public static final String IS_RESOURCE = "IS_RESOURCE";
	public static final int IS_RESOURCE_IDX = 25;
	
	/**
	 * This is the last column, so 26 is the highest index; a column appended after it would take
	 * 27.
	 */
	public static final String RECEIVED_TIME = "RECEIVED_TIME";
	public static final int RECEIVED_TIME_IDX = 26;
	
}
