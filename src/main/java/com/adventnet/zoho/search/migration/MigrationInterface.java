/*
 * Contract for one migration operation from a source server to a target server, using the given
 * options, index name and insights handler, and returning an int.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.zoho.search.admin.insights.MigrationInsightsHandler;

public interface MigrationInterface {

    int run(String sourceServerName, String targetServerName, MigrationDetails migrationDetails, String sourceIndexName, MigrationInsightsHandler migrationInsightsHandler) throws Exception;
}
