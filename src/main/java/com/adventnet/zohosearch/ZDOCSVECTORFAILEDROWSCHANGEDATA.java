package com.adventnet.zohosearch;

/**
* This is <code> ZDOCSVECTORFAILEDROWSCHANGEDATA</code> table meta data
*/
public final class ZDOCSVECTORFAILEDROWSCHANGEDATA
 {

 /**
  * Holds only constants and is never instantiated. The three columns, indexed 1 to 3, match
  * ZDOCSFAILEDROWSCHANGEDATA by name and index; only the TABLE string differs.
  */
 private ZDOCSVECTORFAILEDROWSCHANGEDATA () {  }



 /**
 * table name variable declaration
 */
public static final  String TABLE = "ZDocsVectorFailedRowsChangeData" ;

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
