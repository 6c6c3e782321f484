package com.adventnet.zohosearch;

/**
 * Holds the WriterFailedRows table name and its 34 column names, with contiguous 1-based indices
 * from 1 to 34. It carries the columns of WriterChangeCollector except ID and RECEIVED_TIME, so
 * most shared columns sit one position lower; for example, ZUID is 4 here and 5 there. The two
 * classes' index constants cannot be swapped for each other.
 */
public final class WRITERFAILEDROWS {
  /**
   * The private constructor prevents instantiation, leaving the class as a namespace for its
   * constants.
   */
  private WRITERFAILEDROWS() {
  }

  public static final String TABLE = "WriterFailedRows";

  /**
   * CHANGE_ID is first at 1 because there is no ID column. Its leading order (CHANGE_ID,
   * CHANGE_TIME, RESOURCE_ID, ZUID) differs from WorkSpaceFailedRows, where CHANGE_TIME is 4
   * rather than 2.
   */
  public static final String CHANGE_ID = "CHANGE_ID";

  public static final int CHANGE_ID_IDX = 1;

  public static final String CHANGE_TIME = "CHANGE_TIME";

  public static final int CHANGE_TIME_IDX = 2;

  public static final String RESOURCE_ID = "RESOURCE_ID";

  public static final int RESOURCE_ID_IDX = 3;

  public static final String ZUID = "ZUID";

  public static final int ZUID_IDX = 4;

  public static final String ACCOUNT_ID = "ACCOUNT_ID";

  public static final int ACCOUNT_ID_IDX = 5;

  public static final String DOCUMENT_ID = "DOCUMENT_ID";

  public static final int DOCUMENT_ID_IDX = 6;

  public static final String DOCUMENT_NAME = "DOCUMENT_NAME";

  public static final int DOCUMENT_NAME_IDX = 7;

  public static final String AUTHOR_NAME = "AUTHOR_NAME";

  public static final int AUTHOR_NAME_IDX = 8;

  public static final String LAST_AUTHOR_NAME = "LAST_AUTHOR_NAME";

  public static final int LAST_AUTHOR_NAME_IDX = 9;

  public static final String VERSION = "VERSION";

  public static final int VERSION_IDX = 10;

  public static final String CREATED_DATE = "CREATED_DATE";

  public static final int CREATED_DATE_IDX = 11;

  public static final String LAST_MODIFIED_TIME = "LAST_MODIFIED_TIME";

  public static final int LAST_MODIFIED_TIME_IDX = 12;

  public static final String IS_TRASH = "IS_TRASH";

  public static final int IS_TRASH_IDX = 13;

  public static final String IS_PUBLIC = "IS_PUBLIC";

  public static final int IS_PUBLIC_IDX = 14;

  public static final String TAGS = "TAGS";

  public static final int TAGS_IDX = 15;

  public static final String DOC_CHANGE = "DOC_CHANGE";

  public static final int DOC_CHANGE_IDX = 16;

  /**
   * PUBLIC_CHANGE comes before TAG_CHANGE here, the reverse of WriterChangeCollector. So
   * PUBLIC_CHANGE is 17 here (19 there), while TAG_CHANGE stays 18 in both; TAG_CHANGE is the only
   * shared column whose index matches.
   */
  public static final String PUBLIC_CHANGE = "PUBLIC_CHANGE";

  public static final int PUBLIC_CHANGE_IDX = 17;

  public static final String TAG_CHANGE = "TAG_CHANGE";

  public static final int TAG_CHANGE_IDX = 18;

  /**
   * From DELETED onward, each column is again exactly one below its WriterChangeCollector index;
   * for example, BASE_FOLDER_ID is 34 here and 35 there.
   */
  public static final String DELETED = "DELETED";

  public static final int DELETED_IDX = 19;

  public static final String SHARED_TO = "SHARED_TO";

  public static final int SHARED_TO_IDX = 20;

  public static final String SHARED_BY = "SHARED_BY";

  public static final int SHARED_BY_IDX = 21;

  public static final String SHARED_TO_GROUP = "SHARED_TO_GROUP";

  public static final int SHARED_TO_GROUP_IDX = 22;

  public static final String GROUP_CHANGE = "GROUP_CHANGE";

  public static final int GROUP_CHANGE_IDX = 23;

  public static final String SHARED_CHANGE = "SHARED_CHANGE";

  public static final int SHARED_CHANGE_IDX = 24;

  public static final String TYPE = "TYPE";

  public static final int TYPE_IDX = 25;

  public static final String ORG_CHANGE = "ORG_CHANGE";

  public static final int ORG_CHANGE_IDX = 26;

  public static final String SHARED_TO_ORG = "SHARED_TO_ORG";

  public static final int SHARED_TO_ORG_IDX = 27;

  public static final String FAIL_PROCESSED = "FAIL_PROCESSED";

  public static final int FAIL_PROCESSED_IDX = 28;

  public static final String WORKSPACE_ID = "WORKSPACE_ID";

  public static final int WORKSPACE_ID_IDX = 29;

  public static final String WORKSPACE_CHANGE = "WORKSPACE_CHANGE";

  public static final int WORKSPACE_CHANGE_IDX = 30;

  public static final String FILE_EXTN = "FILE_EXTN";

  public static final int FILE_EXTN_IDX = 31;

  /**
   * FOLDER_SHARE_CHANGE, PARENT_FOLDER_IDS and BASE_FOLDER_ID appear only in the two Writer
   * tables; WorkSpaceFailedRows ends with WORKSPACE_CHANGE at 34 instead.
   */
  public static final String FOLDER_SHARE_CHANGE = "FOLDER_SHARE_CHANGE";

  public static final int FOLDER_SHARE_CHANGE_IDX = 32;

  public static final String PARENT_FOLDER_IDS = "PARENT_FOLDER_IDS";

  public static final int PARENT_FOLDER_IDS_IDX = 33;

  public static final String BASE_FOLDER_ID = "BASE_FOLDER_ID";

  public static final int BASE_FOLDER_ID_IDX = 34;
}
