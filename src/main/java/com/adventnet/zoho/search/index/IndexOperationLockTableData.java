/*
 * Holds the names that identify an index-operation lock for one service and scope: a lock table
 * name and a second table name kept in redisLockTable. The constructor sets all four fields and
 * each setter replaces one; nothing is checked, so nulls pass through.
 */
package com.adventnet.zoho.search.index;

public class IndexOperationLockTableData {

    private String redisLockTable;
    private String lockTable;
    private String serviceName;
    private String scopeName;

    /**
     * Argument order differs from field order: lockTable comes third and redisTableName fourth, so
     * swapping them mixes up the two names without any error.
     */
    public IndexOperationLockTableData(String serviceName, String scopeName, String lockTable, String redisTableName) {

        this.redisLockTable = redisTableName;
        this.serviceName = serviceName;
        this.scopeName = scopeName;
        this.lockTable = lockTable;
    }

    public String getRedisLockTable() {
        return redisLockTable;
    }

    public String getLockTable() {
        return lockTable;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getScopeName() {
        return scopeName;
    }

    public void setRedisLockTable(String redisLockTable) {
        this.redisLockTable = redisLockTable;
    }

    public void setLockTable(String lockTable) {
        this.lockTable = lockTable;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setScopeName(String scopeName) {
        this.scopeName = scopeName;
    }
}
