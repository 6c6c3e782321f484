/*
 * Constants for the UserZUID table: USER_NAME at position 1 and ZUID at position 2.
 */
package com.adventnet.zohosearch;

public final class USERZUID
{
		private USERZUID(){}
	
		public static final String TABLE = "UserZUID" ;
	
		public static final String USER_NAME= "USER_NAME";

		public static final int USER_NAME_IDX = 1;

		public static final String ZUID= "ZUID";

		public static final int ZUID_IDX = 2;

	

}
