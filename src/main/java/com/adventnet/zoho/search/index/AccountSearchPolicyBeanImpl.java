/*
 * Keeps each store and service pair's search policy in the AccountSearchPolicy table, through the
 * persistence bean registered as CachedAccountSearchPolicyPersistence. Reads fall back to the
 * default policy when no row exists or anything fails. Writes insert a new row or update an
 * existing one with the same key, and deletes match on both names. Every failure is logged and
 * swallowed, so callers never receive an exception from these methods.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.util.SearchDFSConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountSearchPolicyBeanImpl implements AccountSearchPolicyBean
{
    private static final Logger LOGGER = Logger.getLogger(AccountSearchPolicyBeanImpl.class.getName());

    @Override
    public SearchDFSConstants.SEARCH_POLICY getAccountSearchPolicy(String store, String service) {
        try {
            // The bean is looked up on every call rather than held in a field.
            Persistence per = (Persistence) BeanUtil.lookup("CachedAccountSearchPolicyPersistence", "searchdb");
            SelectQueryImpl query = new SelectQueryImpl(Table.getTable("AccountSearchPolicy"));
            query.addSelectColumn(Column.getColumn("AccountSearchPolicy", "*"));
            // Both store and service must match, and the delete below uses the same two
            // conditions.
            Criteria storeCri = new Criteria(Column.getColumn("AccountSearchPolicy", "STORE_NAME"), store, 0);
            storeCri = storeCri.and(new Criteria(Column.getColumn("AccountSearchPolicy", "SERVICE_NAME"), service, 0));
            query.setCriteria(storeCri);
            DataObject accDO = per.get(query);
            // A missing result gives DEFAULT_SEARCH_POLICY, never null.
            if (accDO == null || accDO.isEmpty()) {
                return SearchDFSConstants.SEARCH_POLICY.DEFAULT_SEARCH_POLICY;
            }
            // Only the first matching row is read.
            Row accRow = accDO.getFirstRow("AccountSearchPolicy");
            // A stored value that is not an Integer fails the cast, and the catch then returns the
            // default policy.
            return SearchDFSConstants.SEARCH_POLICY.getByValue((Integer) accRow.get("SEARCH_POLICY_ID"));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while fetching search policy for service : " + service + " and storeName : " + store +" returning default search policy", e);
        }
        // Reached only after an exception in the lookup, query or conversion.
        return SearchDFSConstants.SEARCH_POLICY.DEFAULT_SEARCH_POLICY;
    }

    @Override
    public void removeAccountSearchPolicy(String store, String service)
    {
        try{
            Persistence per = (Persistence) BeanUtil.lookup("CachedAccountSearchPolicyPersistence", "searchdb");
            Criteria cri2 = new Criteria(Column.getColumn("AccountSearchPolicy", "STORE_NAME"), store, 0);
            cri2 = cri2.and(Column.getColumn("AccountSearchPolicy", "SERVICE_NAME"), service, 0);

            DeleteQuery dv = new DeleteQueryImpl("AccountSearchPolicy");
            dv.setCriteria(cri2);

            // Failures are only logged, so a caller cannot tell whether the row was actually
            // removed.
            per.delete(dv);
        }catch(Exception ex){
            LOGGER.log(Level.SEVERE,"Error while deleting Account search policy for service : "+ service + " and store : "+ store,ex);
        }
    }

    @Override
    public void addAccountSearchPolicy(String store, String service, SearchDFSConstants.SEARCH_POLICY accountSearchPolicy)
    {
        try{
            Persistence per = (Persistence) BeanUtil.lookup("CachedAccountSearchPolicyPersistence", "searchdb");
            // With ON_DUPLICATE_PK_UPDATE, a row with an existing key is updated instead of
            // causing a duplicate-key failure, so this method both adds and replaces.
            InsertQueryImpl iq = new InsertQueryImpl("AccountSearchPolicy", 1, InsertQueryImpl.Condition.ON_DUPLICATE_PK_UPDATE);
            Row row = new Row("AccountSearchPolicy");
            row.set("STORE_NAME" , store);
            row.set("SERVICE_NAME" , service);
            // A null policy throws here; the catch logs it and nothing is written.
            row.set("SEARCH_POLICY_ID" , accountSearchPolicy.getValue());
            iq.addRow(row);
            per.add(iq);
        }catch(Exception ex){
            LOGGER.log(Level.SEVERE,"Error while adding Account search policy for service : "+ service + " and store : "+ store,ex);
        }
    }
}
