/*
 * Holds the WriterIndexOperations table name and its 13 column names, with contiguous 1-based
 * indices from 1 to 13. Names and indices match WORKSPACEINDEXOPERATIONS one for one, so only
 * TABLE differs between the two layouts.
 */
package com.adventnet.zohosearch;

public final class WRITERINDEXOPERATIONS {
  /**
   * The private constructor prevents instantiation; the class exists only for its static
   * constants.
   */
  private WRITERINDEXOPERATIONS() {
  }

  public static final String TABLE = "WriterIndexOperations";

  public static final String ID = "ID";

  public static final int ID_IDX = 1;

  public static final String STORE_NAME = "STORE_NAME";

  public static final int STORE_NAME_IDX = 2;

  public static final String SHARD_NAME = "SHARD_NAME";

  public static final int SHARD_NAME_IDX = 3;

  public static final String DOCUMENT_ID = "DOCUMENT_ID";

  public static final int DOCUMENT_ID_IDX = 4;

  public static final String CHANGE_DATA = "CHANGE_DATA";

  public static final int CHANGE_DATA_IDX = 5;

  public static final String CHANGE_DATA_BLOB = "CHANGE_DATA_BLOB";

  public static final int CHANGE_DATA_BLOB_IDX = 6;

  public static final String CHUNK_OP_TYPE = "CHUNK_OP_TYPE";

  public static final int CHUNK_OP_TYPE_IDX = 7;

  public static final String CHANGE_TIME = "CHANGE_TIME";

  public static final int CHANGE_TIME_IDX = 8;

  /**
   * IS_PROCESSED_IN_MAIN and IS_PROCESSED_IN_DELTA are separate adjacent columns at 9 and 10
   * rather than one combined field.
   */
  public static final String IS_PROCESSED_IN_MAIN = "IS_PROCESSED_IN_MAIN";

  public static final int IS_PROCESSED_IN_MAIN_IDX = 9;

  public static final String IS_PROCESSED_IN_DELTA = "IS_PROCESSED_IN_DELTA";

  public static final int IS_PROCESSED_IN_DELTA_IDX = 10;

  public static final String DR2_STATE = "DR2_STATE";

  public static final int DR2_STATE_IDX = 11;

  public static final String OFFLINE_ID = "OFFLINE_ID";

  public static final int OFFLINE_ID_IDX = 12;

  public static final String RECEIVED_TIME = "RECEIVED_TIME";

  public static final int RECEIVED_TIME_IDX = 13;
}
