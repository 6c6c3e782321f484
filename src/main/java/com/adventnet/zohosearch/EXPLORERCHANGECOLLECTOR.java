package com.adventnet.zohosearch;

/** 
 * This class includes data regarding Explorer Change Collector.
 **/
public final class EXPLORERCHANGECOLLECTOR 
{
	/**
	 * Constants only; the private constructor keeps instances from being created.
	 */
	private EXPLORERCHANGECOLLECTOR(){}
	/**
	 * This is the widest table here, with 37 columns positioned 1 to 37 without gaps in
	 * declaration order. Inserting a column mid-list would change every later index.
	 */
	public static final String TABLE = "ExplorerChangeCollector";
	
	/**
	 *Unique ID for this request
	 */
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	
	/**
	 *Change type id 
	 */
	public static final String CHANGE_ID = "CHANGE_ID";
	public static final int CHANGE_ID_IDX = 2;
	
	/**
	 *Resources Id which can be private,trash or public doc
	 */
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 3;
	
	/**
	 *ID of the user
	 */
	public static final String ZUID = "ZUID";
	public static final int ZUID_IDX = 4;
	
	/**
	 *Time at which this new request was received
	 */
	public static final String CHANGE_TIME = "CHANGE_TIME";
	public static final int CHANGE_TIME_IDX = 5;
	
	/**
	 *Document Id for which the fetch needs to be done
	 */
	public static final String DOCUMENT_ID = "DOCUMENT_ID";
	public static final int DOCUMENT_ID_IDX = 6;
	
	/**
	 *Document name 
	 */
	public static final String DOCUMENT_NAME = "DOCUMENT_NAME";
	public static final int DOCUMENT_NAME_IDX = 7;
	
	/**
	 *Author name
	 */
	public static final String AUTHOR_NAME = "AUTHOR_NAME";
	public static final int AUTHOR_NAME_IDX = 8;
	
	/**
	 *Last author name
	 */
	public static final String LAST_AUTHOR_NAME = "LAST_AUTHOR_NAME";
	public static final int LAST_AUTHOR_NAME_IDX = 9;
	
	/**
	 *Version updated in the particular resource
	 */
	public static final String VERSION = "VERSION";
	public static final int VERSION_IDX = 10;
	
	/**
	 *Creation date of the resource
	 */
	public static final String CREATED_DATE = "CREATED_DATE";
	public static final int CREATED_DATE_IDX = 11;
	
	/**
	 *Last Modified Time
	 */
	public static final String LAST_MODIFIED_TIME = "LAST_MODIFIED_TIME";
	public static final int LAST_MODIFIED_TIME_IDX = 12;
	
	/**
	 *Resource added or removed in trash or not
	 */
	public static final String IS_TRASH = "IS_TRASH";
	public static final int IS_TRASH_IDX = 13;
	
	/**
	 *Whether the resource is public or not
	 */
	public static final String IS_PUBLIC = "IS_PUBLIC";
	public static final int IS_PUBLIC_IDX = 14;
	
	/**
	 *Tags corresponding to the resource
	 */
	public static final String TAGS = "TAGS";
	public static final int TAGS_IDX = 15;
	
	/**
	 *Document was updated
	 */
	public static final String DOC_CHANGE = "DOC_CHANGE";
	/**
	 * The change columns are spread through the list rather than grouped: DOC_CHANGE 16,
	 * PUBLIC_CHANGE 17, TAG_CHANGE 18, ORG_CHANGE 24, GROUP_CHANGE 27, SHARED_CHANGE 28,
	 * WORKSPACE_CHANGE 32, FOLDER_SHARE_CHANGE 34.
	 */
	public static final int DOC_CHANGE_IDX = 16;
	
	/**
	 *Document was updated for private to public or vice versa
	 */
	public static final String PUBLIC_CHANGE = "PUBLIC_CHANGE";
	public static final int PUBLIC_CHANGE_IDX = 17;
	
	/**
	 *Tag was updated
	 */
	public static final String TAG_CHANGE = "TAG_CHANGE";
	public static final int TAG_CHANGE_IDX = 18;
	
	/**
	 *Doc Type
	 */
	public static final String DOC_TYPE = "DOC_TYPE";
	public static final int DOC_TYPE_IDX = 19;
	
	/**
	 *Document removal status
	 */
	public static final String DELETED = "DELETED";
	public static final int DELETED_IDX = 20;
	
	/**
	 *List of users/groups/orgs the doc is shared to
	 */
	public static final String SHARED_TO = "SHARED_TO";
	/**
	 * SHARED_TO at 21 is a separate column from SHARED_TO_ORG at 25 and SHARED_TO_GROUP at 26.
	 */
	public static final int SHARED_TO_IDX = 21;
	
	/**
	 *User who shared the document to others
	 */
	public static final String SHARED_BY = "SHARED_BY";
	public static final int SHARED_BY_IDX = 22;
	
	/**
	 *For private folder- folderName
	 */
	public static final String FOLDER_NAME = "FOLDER_NAME";
	public static final int FOLDER_NAME_IDX = 23;
	
	/**
	 *When doc shared to org
	 */
	public static final String ORG_CHANGE = "ORG_CHANGE";
	public static final int ORG_CHANGE_IDX = 24;
	
	/**
	 *List of orgs the doc is shared to
	 */
	public static final String SHARED_TO_ORG = "SHARED_TO_ORG";
	public static final int SHARED_TO_ORG_IDX = 25;
	
	/**
	 *List of groups the doc is shared to
	 */
	public static final String SHARED_TO_GROUP = "SHARED_TO_GROUP";
	public static final int SHARED_TO_GROUP_IDX = 26;
	
	/**
	 *Share change to users, groups and orgs
	 */
	public static final String GROUP_CHANGE = "GROUP_CHANGE";
	public static final int GROUP_CHANGE_IDX = 27;
	
	/**
	 *Document moved to shared
	 */
	public static final String SHARED_CHANGE = "SHARED_CHANGE";
	public static final int SHARED_CHANGE_IDX = 28;
	
	/**
	 *File extension
	 */
	public static final String FILE_EXTN = "FILE_EXTN";
	public static final int FILE_EXTN_IDX = 29;
	
	/**
	 *Folder Id for the resource
	 */
	public static final String FOLDER_ID = "FOLDER_ID";
	/**
	 * FOLDER_ID at 30, PARENT_FOLDER_IDS at 35 and BASE_FOLDER_ID at 36 are separate columns, and
	 * FOLDER_NAME sits apart at 23.
	 */
	public static final int FOLDER_ID_IDX = 30;
	
	/**
	 *Workspace id for the resource
	 */
	public static final String WORKSPACE_ID = "WORKSPACE_ID";
	public static final int WORKSPACE_ID_IDX = 31;
	
	/**
	 *Workspace changed for the resource
	 */
	public static final String WORKSPACE_CHANGE = "WORKSPACE_CHANGE";
	public static final int WORKSPACE_CHANGE_IDX = 32;
	
	/**
	 *Whether the record is processed in fail process mode
	 */
	public static final String FAIL_PROCESSED = "FAIL_PROCESSED";
	public static final int FAIL_PROCESSED_IDX = 33;
	
	/**
	 *Folder share change type
	 */
	public static final String FOLDER_SHARE_CHANGE = "FOLDER_SHARE_CHANGE";
	public static final int FOLDER_SHARE_CHANGE_IDX = 34;
	
	/**
	 *Parent Folder Ids.
	 */
	public static final String PARENT_FOLDER_IDS = "PARENT_FOLDER_IDS";
	public static final int PARENT_FOLDER_IDS_IDX = 35;
	
	/**
	 *Base Folder Id.
	 */
	public static final String BASE_FOLDER_ID = "BASE_FOLDER_ID";
	public static final int BASE_FOLDER_ID_IDX = 36;
	
	/**
	 *Time at which the Explorer Change collector record is inserted
	 */
	public static final String RECEIVED_TIME = "RECEIVED_TIME";
	/**
	 * RECEIVED_TIME holds the last position, 37, and is a different column from CHANGE_TIME at 5.
	 */
	public static final int RECEIVED_TIME_IDX = 37;
	
	
}
