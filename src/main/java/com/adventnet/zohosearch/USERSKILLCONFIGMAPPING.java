/*
 * Constants for the UserSkillConfigMapping table: four columns numbered 1 to 4.
 * USERSKILLCONFIGMAPPINGTABLE shares USER_ID, MAJOR_VERSION_NUMBER and SKILL_CONFIG_ID, but at
 * positions shifted by its extra columns.
 */
package com.adventnet.zohosearch;

public final class USERSKILLCONFIGMAPPING
{
		private USERSKILLCONFIGMAPPING(){}
	
		public static final String TABLE = "UserSkillConfigMapping" ;
	
		public static final String USER_ID= "USER_ID";

		public static final int USER_ID_IDX = 1;

		public static final String SKILL_ID= "SKILL_ID";

		public static final int SKILL_ID_IDX = 2;

		public static final String MAJOR_VERSION_NUMBER= "MAJOR_VERSION_NUMBER";

		public static final int MAJOR_VERSION_NUMBER_IDX = 3;

		public static final String SKILL_CONFIG_ID= "SKILL_CONFIG_ID";

		public static final int SKILL_CONFIG_ID_IDX = 4;

	

}
