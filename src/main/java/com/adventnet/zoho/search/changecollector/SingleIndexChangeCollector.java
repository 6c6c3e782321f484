/*
 * Builds the change map through the parent class. When the request carries a CHANGE_DATA
 * parameter, its value is copied into the map under the same key.
 */
package com.adventnet.zoho.search.changecollector;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class SingleIndexChangeCollector extends ChangeCollector {

    @Override
    public HashMap getChangeMap(HttpServletRequest request, String serviceName) throws Exception {

        HashMap changeValMap = super.getChangeMap(request, serviceName);

        if (request.getParameterMap().containsKey("CHANGE_DATA")) {
            changeValMap.put("CHANGE_DATA", request.getParameter("CHANGE_DATA"));
        }
        return changeValMap;

    }

}
