/*
 * Sends HTML notification mails to the address in the ERROR_NOTIFY_EMAIL system property when a
 * migration starts, is interrupted or completes. Each method first finds the migration type name
 * by scanning SearchAdminConstants.migrationTypes for the flag value. It then reads the user id
 * stored under a key built from isMain and the flag, loads that user, and puts the user's id,
 * display name and verified mail into the body. Mail goes out only when the
 * transmail-new-flow-enabled setting parses as true. Any exception is logged rather than passed to
 * the caller.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.iam.User;
import com.adventnet.zoho.search.admin.SearchAdminConstants;
import com.adventnet.zoho.search.util.MailUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MigrationAuditMailUtil {

    private static final Logger LOGGER = Logger.getLogger(MigrationAuditMailUtil.class.getName());

    /**
     * The start mail names the triggering user and the record count passed in by the caller; for
     * serviceNames {"a","b"} the Service line reads [a, b], from the toString of Arrays.asList.
     */
    static void sendMigrationStartedMail(boolean isMain, String[] serviceNames, int migrationFlag, int userTriggeredSourceCount){
        try {
            String migrationHandler = null;
            // Reverse lookup from flag to type name with no break, so if several names share the
            // flag the last one iterated wins, and if none match, the body shows the text null.
            for (Map.Entry<String, Integer> entry : SearchAdminConstants.migrationTypes.entrySet()) {
                if (entry.getValue().equals(migrationFlag)) {
                    migrationHandler = entry.getKey();
                }
            }
            // A missing setting defaults to true, while any value other than true (in any case)
            // turns the mail off.
            boolean isTransMailNewFlowEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("transmail-new-flow-enabled", "true"));
            if (isTransMailNewFlowEnabled) {
                // The stored value is the user id as text; when the key is absent, the default
                // "null" makes Long.parseLong throw NumberFormatException, which the catch below
                // logs, so no mail is sent.
                long userID = Long.parseLong(SearchMigrationUtil.getConfValue(IndexMigrationUtil.getMigrationTriggeredUserKey(isMain, migrationFlag), "null"));
                User userDetails = SearchGridUtil.getUser(userID);
                String subject = "Migration Started in "+(isMain?"MAIN":"DR");
                String content = "<b>" + subject + "</b><br/>" +
                        "Service: " + Arrays.asList(serviceNames) + "<br/>" +
                        "Migration Type: " + migrationHandler + "<br/>" +
                        "Started User: " + userDetails.getZuid() + "<br/>" +
                        "Started User Name: " + userDetails.getDisplayName() + "<br/>" +
                        "User Mail Id: " + userDetails.getVerifiedPrimaryEmail() + "<br/>" +
                        "No. of Records: " + userTriggeredSourceCount;
                MailUtil.sendEmail(SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), subject, content, "Migration");
            }
        }catch (Exception ex){
            LOGGER.log(Level.SEVERE, "Exception while sending mail.", ex);
        }
    }


    /**
     * Unlike the other two mails, this one takes a single service, reads the interrupting user
     * from its own key and leaves MAIN or DR out of the subject.
     */
    static void sendMigrationInterruptMail(boolean isMain, String serviceName, int migrationFlag){
        try {
            String migrationHandler = null;
            for (Map.Entry<String, Integer> entry : SearchAdminConstants.migrationTypes.entrySet()) {
                if (entry.getValue().equals(migrationFlag)) {
                    migrationHandler = entry.getKey();
                }
            }
            boolean isTransMailNewFlowEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("transmail-new-flow-enabled", "true"));
            if (isTransMailNewFlowEnabled) {
                long userID = Long.parseLong(SearchMigrationUtil.getConfValue(IndexMigrationUtil.getMigrationInterruptedUserKey(isMain, migrationFlag), "null"));
                User userDetails = SearchGridUtil.getUser(userID);
                String subject = "Migration Interrupted";
                String content = "<b>" + subject + "</b><br/>" +
                        "Service: " + serviceName + "<br/>" +
                        "Migration Type: " + migrationHandler + "<br/>" +
                        "Interrupted User: " + userDetails.getZuid() + "<br/>" +
                        "Interrupted User Name: " + userDetails.getDisplayName() + "<br/>" +
                        "Interrupted User Mail Id: " + userDetails.getVerifiedPrimaryEmail();
                MailUtil.sendEmail(SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), subject, content, "Migration");
            }
        }catch (Exception ex){
            LOGGER.log(Level.SEVERE, "Exception while sending mail.", ex);
        }
    }

    static void sendMigrationCompletionMail(boolean isMain, String[] serviceNames, int migrationFlag, int userTriggeredSourceCount) {
        try {
            String migrationHandler = null;
            for (Map.Entry<String, Integer> entry : SearchAdminConstants.migrationTypes.entrySet()) {
                if (entry.getValue().equals(migrationFlag)) {
                    migrationHandler = entry.getKey();
                }
            }
            boolean isTransMailNewFlowEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("transmail-new-flow-enabled", "true"));
            if (isTransMailNewFlowEnabled) {
                // Reads the same triggered-user key as the start mail, so the completion mail
                // reports the user who started the migration.
                long userID = Long.parseLong(SearchMigrationUtil.getConfValue(IndexMigrationUtil.getMigrationTriggeredUserKey(isMain, migrationFlag), "null"));
                User userDetails = SearchGridUtil.getUser(userID);
                String subject = "Migration Completed in "+(isMain ? "MAIN" : "DR");
                String content = "<b>" + subject + "</b><br/>" +
                        "Service: " + Arrays.asList(serviceNames) + "<br/>" +
                        "Migration Type: " + migrationHandler + "<br/>" +
                        "Started User: " + userDetails.getZuid() + "<br/>" +
                        "User Name: " + userDetails.getDisplayName() + "<br/>" +
                        "User Mail Id: " + userDetails.getVerifiedPrimaryEmail() + "<br/>" +
                        "No. of Records: " + userTriggeredSourceCount;
                MailUtil.sendEmail(SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), subject, content, "Migration");
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while sending mail.", ex);
        }
    }

}
