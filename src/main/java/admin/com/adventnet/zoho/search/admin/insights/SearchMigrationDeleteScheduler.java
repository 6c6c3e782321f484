/*
 * Scheduled job that deletes search migration data through MigrationInsightsCommonUtil.
 */
package admin.com.adventnet.zoho.search.admin.insights;

import com.adventnet.zoho.search.admin.insights.MigrationInsightsCommonUtil;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchMigrationDeleteScheduler extends AbstractRunnableJob {

    private static final Logger LOGGER = Logger.getLogger(SearchMigrationDeleteScheduler.class.getName());

    @Override
    public void execute(long taskID) throws Exception {
        // Any failure is logged at SEVERE and swallowed, so execute returns normally to the
        // scheduler.
        try {
            MigrationInsightsCommonUtil.deleteSearchMigration();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, " Exception during SearchMigrationDeleteScheduler", ex);
        }
    }
}
