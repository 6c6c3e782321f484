/*
 * Answers every offload-account call with a no-op: each of the twelve methods logs one FINE
 * message and ignores its arguments. Writes, updates, deletes and lock changes store nothing,
 * queries return a new empty list, and boolean checks return false. Because nothing is stored,
 * results do not depend on earlier calls, so no call order is needed.
 */
package com.adventnet.zoho.mgmt;

import com.adventnet.ds.query.Criteria;
import com.adventnet.zoho.search.bean.OffloadAccountsMgmtBean;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OPOffloadAccountsMgmtBeanImpl implements OffloadAccountsMgmtBean {

    private static final Logger LOGGER = Logger.getLogger(OPOffloadAccountsMgmtBeanImpl.class.getName());

    @Override
    public boolean isAlreadyMigrated(Criteria criteria) throws Exception {
        LOGGER.log(Level.FINE, "Offload flow doesn't apply for onpremise and method name = isAlreadyMigrated");
        // False for any criteria, so no account is ever reported as already migrated.
        return false;
    }

    @Override
    public void addOverloadAccountInfo(int processState, HashMap<String, List<HashMap>> accountsInfoObjAsList) throws Exception {
        // Neither the process state nor the account map is read or stored, so later queries still
        // return nothing.
        LOGGER.log(Level.FINE, "Offload flow doesn't apply for onpremise and method name = addOverloadAccountInfo");
    }

    @Override
    public void updateOverloadAccountInfo(Criteria criteria, String columnName, Object columnValue) throws Exception {
        LOGGER.log(Level.FINE, "Offload flow doesn't apply for onpremise and method name = updateOverloadAccountInfo");
    }

    @Override
    public void deleteOverloadAccountInfo(String storeName, String serviceName, long offloadRowID) throws Exception {
        LOGGER.log(Level.FINE, "Offload flow doesn't apply for onpremise and method name = deleteOverloadAccountInfo");
    }

    @Override
    public List<String> getOverloadAccountList(int processState, String serviceName, OffloadAccountsInfo.OVERLOAD_ENUM_TYPE... overloadEnum) throws Exception {
        LOGGER.log(Level.FINE, "Offload flow doesn't apply for onpremise and method name = getOverloadAccountList");
        // Empty whether the overload-type varargs array is empty or holds several values.
        return new ArrayList<>();
    }

    @Override
    public List<HashMap> getOverloadAccountInfo(int processState, String serviceName, OffloadAccountsInfo.OVERLOAD_ENUM_TYPE overloadEnum) throws Exception {
        LOGGER.log(Level.FINE, "Offload flow doesn't apply for onpremise and method name = getOverloadAccountInfo");
        // A new empty list for any state, service and overload type.
        return new ArrayList<>();
    }

    @Override
    public List<String> getIndexOverloadAccountInfo(String serviceName) throws Exception {
        LOGGER.log(Level.FINE, "Offload flow doesn't apply for onpremise and method name = getIndexOverloadAccountInfo");
        return new ArrayList<>();
    }

    @Override
    public void removeOverloadMigrateLockInDB(String indexKey) throws Exception {
        // Nothing to release, because no lock is ever recorded.
        LOGGER.log(Level.FINE, "Offload flow doesn't apply for onpremise and method name = removeOverloadMigrateLockInDB");
    }

    @Override
    public boolean addOverloadMigrateLockInDB(String indexKey) throws Exception {
        LOGGER.log(Level.FINE, "Offload flow doesn't apply for onpremise and method name = addOverloadMigrateLockInDB");
        // Returns false for every index key and records no lock, so
        // isAccountLockedInOverloadMigrateLockDb stays false after this call.
        return false;
    }

    @Override
    public boolean isAccountLockedInOverloadMigrateLockDb(String indexKey) throws Exception {
        LOGGER.log(Level.FINE, "Offload flow doesn't apply for onpremise and method name = isAccountLockedInOverloadMigrateLockDb");
        return false;
    }

    @Override
    public void updateOverloadAccountInfoForDR(String indexLockName, String serviceName) throws Exception {
        // The DR variants log and return like the rest; neither the lock name nor the service name
        // is used.
        LOGGER.log(Level.FINE, "Offload flow doesn't apply for onpremise and method name = updateOverloadAccountInfoForDR");
    }

    @Override
    public void deleteOverloadAccountInfoForDR(String indexLockName, String serviceName) throws Exception {
        LOGGER.log(Level.FINE, "Offload flow doesn't apply for onpremise and method name = deleteOverloadAccountInfoForDR");
    }
}
