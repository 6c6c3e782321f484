/*
 * Constants for the UserSkillConfigMappingTable table: five columns numbered 1 to 5, each String
 * equal to its identifier.
 */
package com.adventnet.zohosearch;

public final class USERSKILLCONFIGMAPPINGTABLE
{
		private USERSKILLCONFIGMAPPINGTABLE(){}
	
		public static final String TABLE = "UserSkillConfigMappingTable" ;
	
		/**
		 * Because USER_MAPPING_ID comes first, USER_ID moves to 2, and BOT_CONFIG_MAPPING_ID at 3
		 * pushes SKILL_CONFIG_ID to 5, against 1 and 4 in USERSKILLCONFIGMAPPING.
		 */
		public static final String USER_MAPPING_ID= "USER_MAPPING_ID";

		public static final int USER_MAPPING_ID_IDX = 1;

		public static final String USER_ID= "USER_ID";

		public static final int USER_ID_IDX = 2;

		public static final String BOT_CONFIG_MAPPING_ID= "BOT_CONFIG_MAPPING_ID";

		public static final int BOT_CONFIG_MAPPING_ID_IDX = 3;

		public static final String MAJOR_VERSION_NUMBER= "MAJOR_VERSION_NUMBER";

		public static final int MAJOR_VERSION_NUMBER_IDX = 4;

		public static final String SKILL_CONFIG_ID= "SKILL_CONFIG_ID";

		public static final int SKILL_CONFIG_ID_IDX = 5;

	

}
