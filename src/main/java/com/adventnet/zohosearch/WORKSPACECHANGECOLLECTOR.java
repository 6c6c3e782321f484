/*
 * Holds the WorkSpaceChangeCollector table name and its 36 column names, each with a 1-based index
 * from 1 to 36 with no gaps or repeats. Each column string equals its constant's name, while TABLE
 * is mixed case. Many of these names also appear in WORKSPACEFAILEDROWS and WRITERCHANGECOLLECTOR,
 * but at other positions, so an index constant here is valid only for this table.
 */
package com.adventnet.zohosearch;

public final class WORKSPACECHANGECOLLECTOR {
  /**
   * The private constructor keeps the class from being instantiated, so it serves only as a
   * namespace for constants.
   */
  private WORKSPACECHANGECOLLECTOR() {
  }

  public static final String TABLE = "WorkSpaceChangeCollector";

  public static final String ID = "ID";

  /**
   * ID takes position 1 here, which pushes most columns shared with WorkSpaceFailedRows one place
   * later: CHANGE_ID is 2 here but 1 there.
   */
  public static final int ID_IDX = 1;

  public static final String CHANGE_ID = "CHANGE_ID";

  public static final int CHANGE_ID_IDX = 2;

  public static final String ZUID = "ZUID";

  public static final int ZUID_IDX = 3;

  public static final String RESOURCE_ID = "RESOURCE_ID";

  public static final int RESOURCE_ID_IDX = 4;

  public static final String CHANGE_TIME = "CHANGE_TIME";

  /**
   * In WriterChangeCollector the same CHANGE_TIME column is at index 3, not 5, because that table
   * places CHANGE_TIME before RESOURCE_ID and ZUID.
   */
  public static final int CHANGE_TIME_IDX = 5;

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

  public static final String PUBLIC_CHANGE = "PUBLIC_CHANGE";

  public static final int PUBLIC_CHANGE_IDX = 17;

  public static final String TAG_CHANGE = "TAG_CHANGE";

  public static final int TAG_CHANGE_IDX = 18;

  public static final String DOC_TYPE = "DOC_TYPE";

  /**
   * DOC_TYPE comes before DELETED here, giving 19 and 20. WorkSpaceFailedRows lists DELETED first,
   * so DOC_TYPE is 19 in both tables, but DELETED is 20 here and 18 there.
   */
  public static final int DOC_TYPE_IDX = 19;

  public static final String DELETED = "DELETED";

  public static final int DELETED_IDX = 20;

  public static final String SHARED_TO = "SHARED_TO";

  public static final int SHARED_TO_IDX = 21;

  public static final String SHARED_BY = "SHARED_BY";

  public static final int SHARED_BY_IDX = 22;

  public static final String FOLDER_NAME = "FOLDER_NAME";

  public static final int FOLDER_NAME_IDX = 23;

  public static final String ORG_CHANGE = "ORG_CHANGE";

  public static final int ORG_CHANGE_IDX = 24;

  public static final String SHARED_TO_ORG = "SHARED_TO_ORG";

  public static final int SHARED_TO_ORG_IDX = 25;

  public static final String SHARED_TO_GROUP = "SHARED_TO_GROUP";

  public static final int SHARED_TO_GROUP_IDX = 26;

  public static final String GROUP_CHANGE = "GROUP_CHANGE";

  public static final int GROUP_CHANGE_IDX = 27;

  public static final String SHARED_CHANGE = "SHARED_CHANGE";

  public static final int SHARED_CHANGE_IDX = 28;

  public static final String FILE_EXTN = "FILE_EXTN";

  public static final int FILE_EXTN_IDX = 29;

  public static final String FOLDER_ID = "FOLDER_ID";

  public static final int FOLDER_ID_IDX = 30;

  public static final String FAIL_PROCESSED = "FAIL_PROCESSED";

  public static final int FAIL_PROCESSED_IDX = 31;

  public static final String ZSOID = "ZSOID";

  /**
   * ZSOID, SERVICE_TYPE and FOLDER_ID exist in both WorkSpace tables but in neither Writer table.
   */
  public static final int ZSOID_IDX = 32;

  public static final String WORKSPACE_ID = "WORKSPACE_ID";

  public static final int WORKSPACE_ID_IDX = 33;

  public static final String SERVICE_TYPE = "SERVICE_TYPE";

  public static final int SERVICE_TYPE_IDX = 34;

  public static final String WORKSPACE_CHANGE = "WORKSPACE_CHANGE";

  public static final int WORKSPACE_CHANGE_IDX = 35;

  public static final String RECEIVED_TIME = "RECEIVED_TIME";

  /**
   * RECEIVED_TIME is the last column at 36. Together with ID, it is one of the two columns
   * WorkSpaceFailedRows lacks, which is why that table ends at 34.
   */
  public static final int RECEIVED_TIME_IDX = 36;
}
