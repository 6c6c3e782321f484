/*
 * Exercises one service feature's quota through the bean against the database. The first test adds
 * 10 units, raises them, consumes one and deletes the row. The second shows that an add made
 * inside a transaction from DataAccess disappears when that transaction is rolled back. Both tests
 * share one fixed service and feature, so the row is removed after every test.
 */
package com.adventnet.zoho.search.mgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.transaction.TransactionManager;

import com.adventnet.persistence.DataAccess;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A service's feature quota kept in the FeatureQuotaUsage table (MariaDB, started by bin/services.sh):
 * added, raised, consumed and removed, and an add rolled back with its transaction.
 */
public class FeatureQuotaUsageBeanImplTest {

    private static final String SERVICE = "quotatestservice";
    private static final int FEATURE = 7;

    /**
     * One bean serves all tests; it keeps no state of its own that the tests rely on, only the
     * database row.
     */
    private final FeatureQuotaUsageBeanImpl quota = new FeatureQuotaUsageBeanImpl();

    @AfterEach
    public void removeQuota() throws Exception {
        // Runs even when a test fails half way, so a leftover row of the fixed service and feature
        // cannot make the next test's add or existence check wrong.
        quota.deleteAllFeatureQuotaForService(SERVICE);
    }

    @Test
    public void quotaIsAddedRaisedConsumedAndRemoved() throws Exception {
        quota.addNewServiceFeatureAndQuota(SERVICE, FEATURE, 10L);
        assertTrue(quota.isServiceFeatureExists(SERVICE, FEATURE));
        // The call returns the new available quota: 10 added plus 5 raised gives 15.
        assertEquals(15L, quota.increaseAvailableQuota(SERVICE, FEATURE, 5L));
        quota.consumeSingleQuotaOnEnable(SERVICE, FEATURE);
        JSONObject availableAndUsed = quota.getAvailableAndUsedQuota(SERVICE, FEATURE);
        // A single enable moves one unit from available to used: 15 - 1 = 14 available and 1 used.
        assertEquals(14L, availableAndUsed.getLong("availableQuota"));
        assertEquals(1L, availableAndUsed.getLong("usedQuota"));
        quota.deleteServiceFeatureQuota(SERVICE, FEATURE);
        assertFalse(quota.isServiceFeatureExists(SERVICE, FEATURE));
    }

    @Test
    public void quotaAddedInARolledBackTransactionIsNotKept() throws Exception {
        TransactionManager transactionManager = DataAccess.getTransactionManager();
        transactionManager.begin();
        quota.addNewServiceFeatureAndQuota(SERVICE, FEATURE, 10L);
        assertTrue(quota.isServiceFeatureExists(SERVICE, FEATURE));
        // The add joined the transaction begun above, so rolling back undoes the row that the bean
        // could still see inside it.
        transactionManager.rollback();
        assertFalse(quota.isServiceFeatureExists(SERVICE, FEATURE));
    }
}
