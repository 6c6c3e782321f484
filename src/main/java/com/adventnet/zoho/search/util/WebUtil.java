/*
 * Holds relative request paths as interface constants for document operations: listing, trash,
 * restore, delete, tagging, sharing, rename, import and export, grouped by the SHEET_, SHOW_,
 * WRITER_ and EXPLORER_ prefixes. Interface fields are implicitly public static final, so any
 * class reads them as WebUtil.NAME or by implementing the interface. Each value is a compile-time
 * constant, so a class using one keeps the old string until that class is itself recompiled.
 */
package com.adventnet.zoho.search.util;

public interface WebUtil {
    /*  Sheet ServiceURLs START  */
        String SHEET_GET_DOC_LIST= "/api/private/json/books";
        String SHEET_GET_SHARED_DOC_LIST= "/api/private/json/incomingbooks";
        String SHEET_GET_TAGGET_DOC_LIST= "/api/private/json/books/tag/";
        String SHEET_TRASH_DOC = "/api/private/json/trashbook/";
        String SHEET_RESTORE_DOC= "/api/private/json/restorebook/";
        String SHEET_DELETE_DOC= "/api/private/json/deleteBook/";
        /**
         * Same string as SHOW_ADD_TAG, while WRITER_ADD_TAG spells it addtags; the remove-tag
         * paths likewise differ between groups (removeTags against removeTag), so the groups'
         * strings are not interchangeable.
         */
        String SHEET_ADD_TAG= "/api/private/json/addTags/" ;
        /**
         * Differs from SHEET_IMPORT only by the trailing slash, as WRITER_UPLOAD does from
         * WRITER_IMPORT.
         */
        String SHEET_UPLOAD = "/api/private/json/uploadbook";
        String SHEET_SHARETO = "/api/private/json/shareBook/";
        String SHEET_RENAME= "/api/private/json/renamebook/";
        /**
         * The export paths replace the json segment with a format segment: xls here, and ppt and
         * html in the SHOW_ and WRITER_ groups.
         */
        String SHEET_EXPORT= "/api/private/xls/download/";
        String SHEET_IMPORT= "/api/private/json/uploadbook/";
        String SHEET_REMOVE_TAG= "/api/private/json/removeTags/";
        String SHEET_GET_TAGS= "/api/private/json/tags/";
        String SHEET_SHAREDETAILS= "/api/private/json/share/";
        /**
         * Same string as SHOW_CANCEL_SHARING_TO_USER; EXPLORER_CANCEL_SHARING_TO_USER is this path
         * without the trailing slash, and the WRITER_ group uses cancelAllSharing instead.
         */
        String SHEET_CANCEL_SHARING_TO_USER="/api/private/json/cancelsharing/";
    /*  Sheet ServiceURLs END  */
        
        
        
 /* Show ServiceURLs START */
        String SHOW_GET_DOC_LIST= "/api/private/json/presentations";
        String SHOW_GET_DOC_INFO = "/api/private/json/content/";
        String SHOW_GET_SHARED_DOC_LIST= "/api/private/json/incomingpresentations";
        String SHOW_GET_TAGGET_DOC_LIST= "/api/private/json/presentations/tag/";
        String SHOW_TRASH_DOC = "/api/private/json/trashpresentation/";
        String SHOW_RESTORE_DOC= "/api/private/json/restorepresentation/";
        String SHOW_DELETE_DOC= "/api/private/json/deletepresentation/";
        String SHOW_ADD_TAG= "/api/private/json/addTags/" ;
        String SHOW_SHARETO = "/api/private/json/sharepresentation/";
        /**
         * Unlike the SHEET_ and WRITER_ rename paths, this one carries no document-type word.
         */
        String SHOW_RENAME= "/api/private/json/rename/";
        String SHOW_EXPORT= "/api/private/ppt/download/";
        String SHOW_IMPORT= "/api/private/json/uploadpresentation/";
        String SHOW_REMOVE_TAG= "/api/private/json/removeTags/";
        String SHOW_GET_TAGS= "/api/private/json/tags/";
        String SHOW_SHAREDETAILS= "/api/private/json/sharedTo/";
        String SHOW_CANCEL_SHARING_TO_USER="/api/private/json/cancelsharing/";
 /* Show ServiceURLs END */
        
        
    
    
 /* Writer ServiceURLs START */
        String WRITER_GET_DOC_LIST ="/api/private/json/documents";
        String WRITER_GET_SHRARED_DOC_LIST ="/api/private/json/incomingdocuments";
        String WRITER_GET_TAGGED_DOC_LIST="/api/private/json/documents/tag/";
        String WRITER_TRASH_DOC ="/api/private/json/trashDocument/";
        String WRITER_RESTORE_DOC="/api/private/json/restoreDocument/";
        String WRITER_DELETE_DOC ="/api/private/json/deleteDocument/";
        String WRITER_ADD_TAG ="/api/private/json/addtags/";
        String WRITER_UPLOAD="/api/private/json/uploadDocument";
        String WRITER_SHARETO="/api/private/json/shareDocument/";
        String WRITER_RENAME="/api/private/json/renamedocument/";
        String WRITER_EXPORT="/api/private/html/download/";
        String WRITER_IMPORT="/api/private/json/uploadDocument/";
        String WRITER_REMOVE_TAG="/api/private/json/removeTag/";
        String WRITER_GET_TAGS="/api/private/json/tags/";
        String WRITER_SHAREDETAILS="/api/private/json/shareDetails/";
        String WRITER_CANCEL_SHARING_TO_USER="/api/private/json/cancelAllSharing/";
 /* Writer ServiceURLs END */
        
        
 /* Explorer ServiceURLs START */
        String EXPLORER_SHARETO = "/api/private/json/sharedocument";
        /**
         * None of the EXPLORER_ paths ends in a slash, so a value a caller appends by
         * concatenation needs its own separator.
         */
        String EXPLORER_TRASH_DOC ="/api/private/json/trashdocument";
        String EXPLORER_SHAREDETAILS = "/api/private/json/list/sharedDetails";
        String EXPLORER_CANCEL_SHARING_TO_USER="/api/private/json/cancelsharing";
 /* Explorer ServiceURLs END */
 
}
