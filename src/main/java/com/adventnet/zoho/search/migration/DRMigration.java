/*
 * Sets the DR migration values: not main, client type 3, and status rows in DRSearchMigrations.
 */
package com.adventnet.zoho.search.migration;

/* Concrete class for DR migrations */
public class DRMigration extends Migration {
    @Override
    protected boolean isMain() {
        return false;
    }

    @Override
    protected int getClientType() {
        return 3;
    }

    @Override
    protected String getMigrationStatusTableName() {
        return "DRSearchMigrations";
    }
}
