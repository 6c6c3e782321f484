/*
 * Builds JSON responses for the admin page REST API about the current user's access.
 * getUserOtherDCAccessInfo intersects the DC names read from properties files with the DC names
 * stored for the user's ZUID. When that intersection is empty, it falls back to the requested DC.
 * isUserSearchAdmin requires both the servlet container role and a matching AdminPageUserInfo row,
 * which checkInAdminPageUserInfo looks up. Both public methods wrap their result under "response"
 * and, on an exception inside their try block, put a 500 error body built by
 * AdminPageRestAPICommonMethods in place of the success data.
 */
package com.adventnet.zoho.search.admin.restapi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.IAMUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.admin.InterDCNavigatorUtil;
import com.adventnet.zoho.search.bean.AdminMgmtBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminPageRestAPIUserAccessController {
    
    private static final Logger LOGGER = Logger.getLogger(AdminPageRestAPIUserAccessController.class.getName());
    
    /**
   * Returns the user role of the current request.
   *
   * @param request Get the HttpServletRequest object.
   * @return user role.
   */
    private String getUserRole(javax.servlet.http.HttpServletRequest request) {
       // An empty string means no recognized role, and callers compare against "", so this never
       // returns null.
       String userRole = "";
        // Only the SearchAdmin container role is mapped; any other role leaves the result as "".
        if (request.isUserInRole("SearchAdmin")) {
            userRole = "SearchAdmin";
        }
        return userRole;
    }
    
    /**
   * Returns DCs in which user has access, or the current DC when there are none, to navigate between DCs.
   *
   * @param action       request action.
   * @param dc           DC name.
   * @return json object.
   */
 
   public JSONObject getUserOtherDCAccessInfo(String action, String dc) {
        JSONObject resultObj = new JSONObject();
        JSONArray resultObjValues = new JSONArray();
        JSONObject dcsInfo = new JSONObject();
        ArrayList<String> permittedList = new ArrayList<>();
        try {
            
            AdminMgmtBean adminMgmtBeanObj = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", "searchdb");
            Long zuid = IAMUtil.getCurrentUser().getZUID();
            ArrayList<String> configuredDCNames = InterDCNavigatorUtil.getDCInfoFromPropertiesFiles();
            ArrayList<String> userDCInfoInDB = adminMgmtBeanObj.getDCAccessInfoForUser(zuid);
            // Walking the configured list keeps its order and skips repeats, so configured [in,
            // us, eu] with stored [eu, in, in] yields [in, eu]. Stored names that are not
            // configured are ignored.
            for (int i = 0; i < configuredDCNames.size(); i++) {
                String configuredDC = configuredDCNames.get(i);
                if (userDCInfoInDB.contains(configuredDC)) {
                    if (!(permittedList.contains(configuredDC))) {
                        permittedList.add(configuredDC);
                    }
                }
            }
            JSONObject outcomeObj = new JSONObject();
            // An empty intersection is replaced by a list holding only the dc argument, so the
            // client gets at least one entry; for example, dc "us" with no stored access yields
            // ["us"].
            outcomeObj.put("permittedDCsList", !permittedList.isEmpty() ? permittedList : handleNoOtherDCAccessCase(permittedList, dc,action));
            resultObjValues.put(outcomeObj);
            dcsInfo.put("resultObj", outcomeObj);
            dcsInfo.put("action", action);
            // The success shape is
            // {"response":{"success":{"resultObj":{"permittedDCsList":[...]},"action":action}}}
            // once wrapped below.
            resultObj.put("success", dcsInfo);
        }catch (Exception ex) {
                            // On failure resultObj carries the error body instead of "success",
                            // and the caller still receives the "response" wrapper rather than an
                            // exception.
                            AdminPageRestAPICommonMethods.log("Admin Page REST API :: Exception occurred while getting users DC access details in getUserOtherDCAccessInfo method " + ex);
                             JSONObject outcomeObj = new JSONObject();
                            AdminPageRestAPICommonMethods.customErrorResponseObj(outcomeObj, resultObj, action, 500, "Exception occurred while processing request in the server!");
                            }
        JSONObject clientResObj = new JSONObject();
         clientResObj.put("response", resultObj);
        return clientResObj;
    }
    
     /**
   * To check the user is SearchAdmin or not.
   *
   * @param action request action.
   * @param request HttpServletRequest object.
   * @return response object
   */
    public JSONObject isUserSearchAdmin(HttpServletRequest request, String action) {
        JSONObject resultObj = new JSONObject();
        JSONArray resultObjValues = new JSONArray();
        JSONObject resultInfoObj = new JSONObject();
        // This call sits outside the try block, so a failure to read the current user propagates
        // to the caller instead of producing the 500 body.
        Long zuid = IAMUtil.getCurrentUser().getZUID();
        try {
            JSONObject outcomeObj = new JSONObject();
            // Both checks must pass. Because && short-circuits, the database is queried only when
            // the request already has the SearchAdmin role.
            if (getUserRole(request).equals("")==false && checkInAdminPageUserInfo(zuid)==true) {
                AdminPageRestAPICommonMethods.isUserSearchAdminResponseObj(outcomeObj, resultInfoObj, resultObjValues, resultObj, action, true);
            } else {
                AdminPageRestAPICommonMethods.isUserSearchAdminResponseObj(outcomeObj, resultInfoObj, resultObjValues, resultObj, action, false);
            }
        } catch (Exception ex) {
                             AdminPageRestAPICommonMethods.log("Admin Page REST API :: Exception occurred while checking user is searchAdmin are not in isUserSearchAdmin method " + ex);
                             JSONObject outcomeObj = new JSONObject();
                            AdminPageRestAPICommonMethods.customErrorResponseObj(outcomeObj, resultObj, action, 500, "Exception occurred while processing request in the server!");
                        }
        JSONObject clientResObj = new JSONObject();
         clientResObj.put("response", resultObj);
        return clientResObj;
    }
    
    /**
   * Checks whether the user is listed in AdminPageUserInfo with the SearchAdmin role.
   *
   * @param zuid user zuid.
   * @return boolean value.
   */
     public boolean checkInAdminPageUserInfo(Long zuid) {
        boolean isSearchAdmin = false;
        try {
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("AdminPageUserInfo"));
            selectQuery.addSelectColumn(new Column("AdminPageUserInfo", "*"));
            // The zuid is passed to the criteria in its string form, and the second criterion is
            // joined to it with and.
            Criteria criteria = new Criteria(new Column("AdminPageUserInfo", "ZUID"), "" + zuid, 0);
            criteria = criteria.and(new Criteria(new Column("AdminPageUserInfo", "ROLE"), "SearchAdmin", 0));
            selectQuery.setCriteria(criteria);
            DataObject dataObj = ((Persistence) BeanUtil.lookup("Persistence", "searchdb")).get(selectQuery);
            // No matching rows means the user is not an admin.
            if (dataObj.isEmpty()) {
                return isSearchAdmin;
            } else {
                Iterator iterator = dataObj.getRows("AdminPageUserInfo");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    Long userZuid = (Long) row.get("ZUID");
                    String role = (String) row.get("ROLE");
                    // Each row is rechecked in Java, so true needs at least one row whose ROLE is
                    // exactly SearchAdmin and whose ZUID equals the argument by Objects.equals. A
                    // null ROLE throws and ends in the catch, giving false.
                    if (role.equals("SearchAdmin")) {
                        if (Objects.equals(userZuid,zuid)) {
                            isSearchAdmin = true;
                        }
                    }
                }
            }

        } catch (Exception ex) {
                            AdminPageRestAPICommonMethods.log("Admin Page REST API :: Exception occurred while getting user access details in checkInAdminPageUserInfo method " + ex);
                            // Any lookup, query or cast failure is logged and reported as not an
                            // admin.
                            isSearchAdmin = false;
                        }
        return isSearchAdmin;
    }
     
  /**
   * Returns DC when no other DC access for their user visible to client.
   *
   * @param list       ArrayList.
   * @param dc           DC name.
   * @param action request action.
   * @return ArrayList.
   */
    private ArrayList<String> handleNoOtherDCAccessCase(ArrayList<String> list, String dc, String action) {
        LOGGER.log(Level.FINE, "Admin Page REST API :: getUserOtherDCAccessInfo : {0} action :: single DC access user {1} DC", new Object[]{action, dc});
        // The passed list is replaced, not modified, so the caller's empty list is left untouched
        // and the returned list holds only dc.
        list = new ArrayList<>();
        list.add(dc);
        return list;
    }

}
