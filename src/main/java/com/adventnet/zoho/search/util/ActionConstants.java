/*
 * Groups action-name strings per product in nested final classes. These are inner, not static,
 * classes, but their fields are compile-time constants, so they read as
 * ActionConstants.Mail.ARCHIVE without an instance. Values such as "addlabel", "removelabel" and
 * "changeStatus" repeat across products, so the string alone does not tell products apart.
 */
package com.adventnet.zoho.search.util;

public class ActionConstants {

	public final class Workdrive {
		public static final String RENAME = "rename";
		public static final String CHANGE_FAV_STATUS = "changeStatus";
		public static final String ADD_LABEL = "addlabel";
		public static final String REMOVE_LABEL = "removelabel";
	}

	public final class Mail {
		public static final String ARCHIVE = "archive";
		public static final String UNARCHIVE = "unarchive";
		public static final String ADD_LABEL = "addlabel";
		public static final String REMOVE_LABEL = "removelabel";
		public static final String ADD_FLAG = "addflag";
		public static final String MARK_AS_UNREAD = "markasunread";
		public static final String MARK_AS_READ = "markasread";
		/**
		 * FLAG and LABEL are plural and differ from action values such as ADD_FLAG.
		 */
		public static final String FLAG = "flags";
		public static final String LABEL = "labels";
	}
	
	public final class CRM{
		public static final String CHANGE_OWNER = "changeOwner";
	}
	
	public final class Analytics {
		public static final String EXPORT = "export";
		public static final String SHARE = "share";
		public static final String CHANGE_FAV_STATUS = "changeStatus";
	}
	
	public final class Projects {
		public static final String EDIT = "edit";
	}
	
	public final class Cliq {
		public static final String SEND_SIMPLE_MESSAGE = "sendMsg";
	}
	
}
