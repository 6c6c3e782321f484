/*
 * Static facade over an InverseIndexMigrationBean that is looked up once when the class loads;
 * each forwarding method passes its arguments to that shared bean and returns its result
 * unchanged. It also defines two code tables, migration status values and result codes with
 * messages. getInverseIndexDetails works differently: it builds an InverseIndexMigrationBeanImpl
 * directly and assembles a JSON report with three keys, for enabled, migrating and failed
 * accounts.
 */
package com.adventnet.zoho.search.inverseindex;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.InverseIndexMigrationBean;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class InverseIndexMigrationUtil {
    private static final Logger LOGGER = Logger.getLogger(InverseIndexMigrationUtil.class.getName());
    /**
     * Key under which the report from getInverseIndexDetails holds the filtered list of enabled
     * accounts.
     */
    private static final String INVERSE_INDEX_ACCOUNTS_INFO = "InverseIndexAccountsInfo";
    /**
     * Protected so other classes in this package can use the same key; it names the
     * migrating-accounts array both when it is read and in the report.
     */
    protected static final String INVERSE_INDEX_MIGRATION_INFO = "InverseIndexMigrationInfo";
    protected static final String INVERSE_INDEX_MIGRATION_FAILURES_INFO = "InverseIndexMigrationFailuresInfo";

    /**
     * Shared by every forwarding method below; assigned only in the static block.
     */
    private static InverseIndexMigrationBean inverseIndexMigrationBean = null;

    static {
        try {
            // Looked up by bean name in the "searchdb" context. If the lookup throws, the
            // exception is logged and the field keeps its null value.
            inverseIndexMigrationBean = (InverseIndexMigrationBean) BeanUtil.lookup("InverseIndexMigrationBean", "searchdb"); //No I18N
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while creating ");
        }
    }

    /**
     * Status codes pair settled and in-progress states: 0 and 2 are the disabled and enabled end
     * states, 1 is the move toward DR, -1 the move back to MAIN, and -5 a failed switch.
     */
    public static enum INVERSE_INDEX_MIGRATION_STATUS {
        DR_MASTER_DISABLED(0, "DR Master is disabled"),
        DR_MASTER_ENABLED(2, "DR Master is enabled"),
        BEING_ENABLED(1, "Switching to DR"),
        BEING_DISABLED(-1, "Reverting to MAIN"),

        SWITCH_FAILED(-5, "Failed during Invert / Reverse switch");
        /**
         * Public as well as exposed through getValue, so callers may read either.
         */
        public final int value;
        private final String message;

        private INVERSE_INDEX_MIGRATION_STATUS(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Forwarding methods add no checks of their own: arguments, return values and exceptions pass
     * straight between the caller and the bean.
     */
    public static String enableInverseIndexing(String storeName, String serviceName, String reason, String triggeredBy) throws Exception {
        return inverseIndexMigrationBean.enableInverseIndexing(storeName, serviceName, reason, triggeredBy);
    }

    public static String disableInverseIndexing(String storeName, String serviceName, String reason, String triggeredBy) throws Exception {
        return inverseIndexMigrationBean.disableInverseIndexing(storeName, serviceName, reason, triggeredBy);
    }

    public static boolean checkAndUpdateRetryCount(String storeName, String serviceName) throws Exception {
        return inverseIndexMigrationBean.checkAndUpdateRetryCount(storeName, serviceName);
    }

    public static boolean isAccountScheduledForInverseIndexing(String storeName, String serviceName) throws Exception {
        return inverseIndexMigrationBean.isAccountScheduledForInverseIndexing(storeName, serviceName);
    }

    public static void updateInverseIndexMigrationStats(String storeName, String serviceName, INVERSE_INDEX_MIGRATION_STATUS status) throws Exception {
        inverseIndexMigrationBean.updateInverseIndexMigrationStats(storeName, serviceName, status);
    }

    public static void removeInverseIndexMigrationData(String storeName, String serviceName) throws Exception {
        inverseIndexMigrationBean.removeInverseIndexMigrationData(storeName, serviceName);
    }

    /**
     * Source of the accounts the migration timer walks on each run.
     */
    public static ArrayList<InverseIndexMigrationObject> getScheduledAccountsForInverse() throws Exception {
        return inverseIndexMigrationBean.getScheduledAccountsForInverse();
    }

    public static boolean isAccountEnabledForInverseIndex(String storeName, String serviceName) throws Exception {
        return inverseIndexMigrationBean.isAccountEnabledForInverseIndex(storeName, serviceName);
    }

    public static void addFromInverseStoreNameDetails(String storeName, String serviceName, String reason, String triggeredBy) throws Exception {
        inverseIndexMigrationBean.addFromInverseStoreNameDetails(storeName, serviceName, reason, triggeredBy);
    }

    public static void removeFromInverseStoreNameDetails(String storeName, String serviceName) throws Exception {
        inverseIndexMigrationBean.removeFromInverseStoreNameDetails(storeName, serviceName);
    }

    /**
     * Result codes: negative values are failures, 0 is an unknown error, 5 to 8 are success or
     * informational outcomes, and 51 to 59 name conditions of the account or its indexing such as
     * skip flags, duplicates, load, lag or reindexing. DUPLICATE_INVERSE_SCHEDULED and
     * DUPLICATE_INVERSE both use 53, so the numeric code alone does not tell them apart; the
     * constant or its message does.
     */
    public static enum InverseIndexMigrationEnum {

        SERVICE_NOT_CONFIGURED(-8, "Provided service is not configured"),
        INVALID_STORE_NAME(-7, "Invalid storename"),
        EXCEPTION_OCCURRED(-6, "Exception occurred while performing operation"),
        INVALID_PARAMS(-4, "Invalid params passed"),
        INVALID_OPERATION(-3, "Invalid operation not provided enable or disable top perform"),
        COMMON_CHECKS_FAILED(-2, "Common checks failed"),
        ERROR(0, "Unexpected or unknown error occurred"),
        ADDED_TO_INVERSE_MIGRATION(5, "Successfully added to inverse index migration"),
        ADDED_TO_REVERT_MIGRATION(6, "Successfully added to revert index migration"),
        ACCOUNT_NOT_INVERTED(7, "Account has not been inverted"),
        COMMON_CHECKS_PASSED(8, "Common checks passed"),
        MAIN_SKIP_ENABLED_IN_MAIN(51, "Main reindex skip is enabled"),
        DR_SKIP_ENABLED_IN_MAIN(52, "DR reindex skip is enabled"),
        DUPLICATE_INVERSE_SCHEDULED(53, "Account already scheduled for inverse indexing"),
        DUPLICATE_INVERSE(53, "Account already inverted"),
        INDEX_OVERLOADED(54, "Index is overloaded"),
        DR_DISABLED(55, "DR is disabled"),
        MULTI_QUEUE_SWITCHING(56, "Multi-queue switching is in progress"),
        DR_LAG(57, "DR has a significant lag"),
        MAIN_LAG(58, "Main indexing has a significant lag"),
        REINDEX_IN_PROGRESS(59, "Reindexing is in progress");

        private final int code;
        private final String message;

        private InverseIndexMigrationEnum(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Builds the report from a single call to getInverseIndexScheduledAccounts: the migrating
     * array goes through filterBeingDisableAndGetInverseIndexEnabledAccounts to fill the accounts
     * key, and it is also stored as is, together with the failures array.
     */
    public static JSONObject getInverseIndexDetails() {
        JSONObject result = new JSONObject();
        InverseIndexMigrationBeanImpl inverseIndexImpl = new InverseIndexMigrationBeanImpl();
        JSONObject inverseScheduledAccounts = inverseIndexImpl.getInverseIndexScheduledAccounts();
        // org.json getJSONArray throws JSONException when the key is absent or not an array, so
        // both keys must be present in the scheduled-accounts object.
        JSONArray inverseIndexMigratingAccounts = inverseScheduledAccounts.getJSONArray(INVERSE_INDEX_MIGRATION_INFO);
        JSONArray inverseIndexMigrationFailedAccounts = inverseScheduledAccounts.getJSONArray(INVERSE_INDEX_MIGRATION_FAILURES_INFO);
        result.put(INVERSE_INDEX_ACCOUNTS_INFO, inverseIndexImpl.filterBeingDisableAndGetInverseIndexEnabledAccounts(inverseIndexMigratingAccounts));
        result.put(INVERSE_INDEX_MIGRATION_INFO, inverseIndexMigratingAccounts);
        result.put(INVERSE_INDEX_MIGRATION_FAILURES_INFO, inverseIndexMigrationFailedAccounts);
        return result;
    }
}
