package com.adventnet.zoho.search.core.thread;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GridSwitchHandler {

    private static final Logger LOGGER = Logger.getLogger(GridSwitchHandler.class.getName());

    /**
     * isDRConflictResolvedServicesMap contains DR conflict resolved services
     */
    public static ConcurrentHashMap<String, Boolean> isDRConflictResolvedServicesMap = new ConcurrentHashMap<>(30);

    /**
     * Handles grid switch for DR scenarios. This method checks for DR conflicts and updates
     * the DR index state once no DR operations remain in the queue.
     *
     * @param serviceName The name of the service to check.
     * @throws Exception If an error occurs during processing.
     */
    public static void handleGridSwitchForDR(String serviceName) throws Exception {

        // Does nothing unless an unresolved conflict is found for this service.
        if (isDRConflictOccurs(serviceName)) {

            ArrayList<String> scopeList = ServiceQueueUtil.getAllPossibleScopeList(serviceName);
            boolean doesChangesExist = false;
            // Stops at the first scope that still has pending DR index operations. The state is
            // updated only if no scope has any.
            for (String currScope : scopeList) { //scope iteration
                IndexBean indexBean = (IndexBean) BeanUtil.lookup("DRIndexBean", currScope);
                if (indexBean.doesIdxOperationChangesExistsInDB(serviceName)) { //fetch whether operation changes available
                    doesChangesExist = true;
                    break;
                }
            }

            if (!doesChangesExist) {
                /**
                 * Only once no DR operation remains is the DR index state updated.
                 */
                updateDRIndexState(serviceName);
                LOGGER.log(Level.INFO, " No changes in DR Queue for service  {0} ", serviceName);
            }
            return;
        }
    }

    /**
     * Checks if a DR conflict occurs for the specified service.
     *
     * @param serviceName The name of the service to check.
     * @return True if a DR conflict is detected, false otherwise.
     * @throws Exception If an error occurs during processing.
     */
    public static boolean isDRConflictOccurs(String serviceName) throws Exception {

        // Treated as enabled when the setting is absent.
        boolean isConflictCheckEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("dr-conflict-check-enabled", "true"));

        if (!isConflictCheckEnabled 
                || (!SearchGridUtil.isDREnabled && !SearchGridUtil.isDR2Enabled)
                || isDRConflictResolvedServicesMap.containsKey(serviceName)) {
            /**
             * Check disabled, DR disabled, or conflict already resolved for this service.
             */
            return false;
        }

        // Both values default to "0", so when neither is set they match and the service counts as
        // resolved.
        String dbStatus = getDRIndexStateFromDB(serviceName, "0");
        String dcStateFromProperties = SearchGridUtil.getSearchSystemProperty("DC_STATE", "0");

        // Compared case-insensitively.
        if (dbStatus.equalsIgnoreCase(dcStateFromProperties)) {
            // Once recorded, later calls skip the DB lookup for this service. Nothing here ever
            // removes the entry.
            isDRConflictResolvedServicesMap.put(serviceName, true);
            LOGGER.log(Level.INFO, "dr conflict resolved for service {0}", serviceName);
            return false;
        }

        return true;
    }

    /**
     * Updates the DR index state for the specified service.
     *
     * @param serviceName The name of the service.
     * @throws Exception If an error occurs during processing.
     */
    public static void updateDRIndexState(String serviceName) throws Exception {

        SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
        sgMgmtBean.updateDRIndexState(serviceName);
    }

    /**
     * Gets the DR index state from the database for the specified service.
     *
     * @param serviceName  The name of the service.
     * @param defaultValue The default value to return if the state is not found.
     * @return The DR index state for the specified service.
     * @throws Exception If an error occurs during processing.
     */
    public static String getDRIndexStateFromDB(String serviceName, String defaultValue) throws Exception {

        SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
        return sgMgmtBean.getDRIndexStateFromDB(serviceName, defaultValue);
    }

    /**
     * Picks the main or DR value depending on the current DC and the client type.
     *
     * @param isMainDC   whether this is the main DC
     * @param clientType the client type; 2 selects the value of the current DC
     * @param mainValue  value for the main DC
     * @param drValue    value for the DR DC
     * @return the selected value
     */
    public static <T> T getDCSpecificValue(boolean isMainDC, int clientType, T mainValue, T drValue) {
        // clientType 2 picks the current DC's own value, and any other clientType picks the other
        // DC's. Example: main DC with clientType 2 gives mainValue, and DR DC with clientType 2
        // gives drValue.
        if (isMainDC) {
            return (clientType == 2) ? mainValue : drValue;
        }
        return (clientType == 2) ? drValue : mainValue;
    }
}
