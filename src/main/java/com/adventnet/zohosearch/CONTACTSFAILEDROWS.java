/*
 * Holds string constants for ContactsFailedRows and its 35 columns, each name string paired with a
 * 1-based _IDX running from 1 to 35 in declaration order. Apart from CHANGE_ID at 1 and
 * FAILED_TIME and ERROR_CODE at 34 and 35, every column name and position is the same as in
 * CONTACTSCHANGECOLLECTOR. The two classes therefore describe rows of the same shape that differ
 * only in their first and last columns.
 */
package com.adventnet.zohosearch;

/**
 * This class represents the tables present in the data source.
 */
public final class CONTACTSFAILEDROWS
{
	/**
	 * Private and empty, so the class exists only for its static fields.
	 */
	private CONTACTSFAILEDROWS () 
	{
	}

	public static final String TABLE = "ContactsFailedRows";

	/**
	 * CHANGE_ID takes position 1, where CONTACTSCHANGECOLLECTOR has ID. From ZID at 2 onward the
	 * shared columns line up.
	 */
	public static final String CHANGE_ID = "CHANGE_ID";
	public static final int CHANGE_ID_IDX = 1;

	public static final String ZID = "ZID";
	public static final int ZID_IDX = 2;

	public static final String CONTACT_ID = "CONTACT_ID";
	public static final int CONTACT_ID_IDX = 3;

	public static final String CHANGE_TIME = "CHANGE_TIME";
	public static final int CHANGE_TIME_IDX = 4;

	public static final String ZUID = "ZUID";
	public static final int ZUID_IDX = 5;

	public static final String OWNERID = "OWNERID";
	public static final int OWNERID_IDX = 6;

	public static final String PRIMARY_EMAIL = "PRIMARY_EMAIL";
	public static final int PRIMARY_EMAIL_IDX = 7;

	public static final String FIRST_NAME = "FIRST_NAME";
	public static final int FIRST_NAME_IDX = 8;

	public static final String MIDDLE_NAME = "MIDDLE_NAME";
	public static final int MIDDLE_NAME_IDX = 9;

	public static final String LAST_NAME = "LAST_NAME";
	public static final int LAST_NAME_IDX = 10;

	public static final String NICK_NAME = "NICK_NAME";
	public static final int NICK_NAME_IDX = 11;

	public static final String FULL_NAME = "FULL_NAME";
	public static final int FULL_NAME_IDX = 12;

	public static final String HOME_FULL_ADDRESS = "HOME_FULL_ADDRESS";
	public static final int HOME_FULL_ADDRESS_IDX = 13;

	public static final String WORK_FULL_ADDRESS = "WORK_FULL_ADDRESS";
	public static final int WORK_FULL_ADDRESS_IDX = 14;

	public static final String COMPANY_NAME = "COMPANY_NAME";
	public static final int COMPANY_NAME_IDX = 15;

	public static final String GENDER = "GENDER";
	public static final int GENDER_IDX = 16;

	public static final String USAGE_COUNT = "USAGE_COUNT";
	public static final int USAGE_COUNT_IDX = 17;

	public static final String JOB_TITLE = "JOB_TITLE";
	public static final int JOB_TITLE_IDX = 18;

	public static final String DESIGNATION = "DESIGNATION";
	public static final int DESIGNATION_IDX = 19;

	public static final String BIOGRAPHY = "BIOGRAPHY";
	public static final int BIOGRAPHY_IDX = 20;

	public static final String CREATED_DATE = "CREATED_DATE";
	public static final int CREATED_DATE_IDX = 21;

	/**
	 * DOC_CHANGE (22), DELETED (23) and ORG_CHANGE (29) sit at the same positions in
	 * CONTACTSCHANGECOLLECTOR, so keep both classes in step whenever either one changes.
	 */
	public static final String DOC_CHANGE = "DOC_CHANGE";
	public static final int DOC_CHANGE_IDX = 22;

	public static final String DELETED = "DELETED";
	public static final int DELETED_IDX = 23;

	public static final String CONTACTS_CATEGORY_ID = "CONTACTS_CATEGORY_ID";
	public static final int CONTACTS_CATEGORY_ID_IDX = 24;

	public static final String EMAIL_IDS = "EMAIL_IDS";
	public static final int EMAIL_IDS_IDX = 25;

	public static final String INSTANT_MESSAGING = "INSTANT_MESSAGING";
	public static final int INSTANT_MESSAGING_IDX = 26;

	public static final String PHONE_INFO = "PHONE_INFO";
	public static final int PHONE_INFO_IDX = 27;

	public static final String WEB_URL_INFO = "WEB_URL_INFO";
	public static final int WEB_URL_INFO_IDX = 28;

	public static final String ORG_CHANGE = "ORG_CHANGE";
	public static final int ORG_CHANGE_IDX = 29;

	public static final String SHARED_TO_ORG = "SHARED_TO_ORG";
	public static final int SHARED_TO_ORG_IDX = 30;

	public static final String IS_TRASH = "IS_TRASH";
	public static final int IS_TRASH_IDX = 31;

	public static final String CONTACT_TYPE = "CONTACT_TYPE";
	public static final int CONTACT_TYPE_IDX = 32;

	/**
	 * FAIL_PROCESSED at 33 is the last column shared with the change collector.
	 */
	public static final String FAIL_PROCESSED = "FAIL_PROCESSED";
	public static final int FAIL_PROCESSED_IDX = 33;

	/**
	 * FAILED_TIME and ERROR_CODE occupy 34 and 35, the positions that hold RECEIVED_TIME and
	 * CONTACT_STATUS in CONTACTSCHANGECOLLECTOR. An index of 34 therefore names a different column
	 * depending on which class supplies it.
	 */
	public static final String FAILED_TIME = "FAILED_TIME";
	public static final int FAILED_TIME_IDX = 34;

	public static final String ERROR_CODE = "ERROR_CODE";
	public static final int ERROR_CODE_IDX = 35;

}
