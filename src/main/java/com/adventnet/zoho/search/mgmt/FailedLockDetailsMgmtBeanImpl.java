/*
 * Records one failed-lock event per call by inserting a new FailedLockDetails row through the
 * "Persistence" bean of searchdb. The row is filled from six string keys of the caller's JSON and
 * stamped with the server time of the call.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.FailedLockDetailsMgmtBean;

import org.json.JSONObject;

public class FailedLockDetailsMgmtBeanImpl implements FailedLockDetailsMgmtBean {

    @Override
    public void addToFailedLockDetails(JSONObject lockobj) throws Exception {

        String tableName = "FailedLockDetails";
        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
        DataObject mainDataObj = persistence.constructDataObject();
        Row row = new Row(tableName);
        // The time is taken when this method runs, not when the lock failed, so CHANGE_TIME is
        // never earlier than the event it records.
        row.set("CHANGE_TIME", System.currentTimeMillis());
        row.set("STORE_NAME", lockobj.getString("STORENAME"));
        row.set("CHANGE_DATA", lockobj.getString("CHANGEDATA"));
        // The STAGE column is filled from the CHANGETYPE key, not from a key named STAGE.
        row.set("STAGE", lockobj.getString("CHANGETYPE"));
        row.set("ERROR_CODE", lockobj.getString("ERRORCODE"));
        row.set("SERVICE_NAME", lockobj.getString("SERVICE"));
        row.set("DESCRIPTION", lockobj.getString("DESCRIPTION"));

        mainDataObj.addRow(row);

        persistence.add(mainDataObj);
    }
}
