package com.adventnet.zohosearch;

/**
* This is <code> ZDOCSFAILEDROWSCHANGEDATA</code> table meta data
*/
public final class ZDOCSFAILEDROWSCHANGEDATA
 {

 /**
  * Holds only constants, so it is never instantiated. Each column name string equals its
  * identifier, and the indexes run 1 to 3 in declaration order without gaps.
  */
 private ZDOCSFAILEDROWSCHANGEDATA () {  }



 /**
 * table name variable declaration
 */
public static final  String TABLE = "ZDocsFailedRowsChangeData" ;

 /**
 * field name variable declaration
 */
public static final  String CHANGE_ID = "CHANGE_ID" ;

 /**
 * field index variable declaration
 */
public static final int CHANGE_ID_IDX = 1;

 /**
 * field name variable declaration
 */
public static final  String CHANGE_DATA = "CHANGE_DATA" ;

 /**
 * field index variable declaration
 */
public static final int CHANGE_DATA_IDX = 2;

 /**
 * field name variable declaration
 */
public static final  String CHANGE_DATA_MODIFIED = "CHANGE_DATA_MODIFIED" ;

 /**
 * field index variable declaration
 */
public static final int CHANGE_DATA_MODIFIED_IDX = 3;

}
