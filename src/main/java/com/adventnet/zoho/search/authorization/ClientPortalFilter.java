/*
 * Supplies the client-portal account id to the accounts ClientHandler from the zs_zaid request
 * parameter. The client-user and client-login hooks do nothing.
 */
package com.adventnet.zoho.search.authorization;

import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.zoho.accounts.ClientHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClientPortalFilter extends ClientHandler {

    @Override
    public String getClientPortalZAID(HttpServletRequest request){
        // When the call uses an OAuth token and client-portal validation is switched on, null is
        // returned and the parameter is ignored.
        if (SearchGridUtil.isOAuthTokenCase() &&  Boolean.parseBoolean(SearchGridUtil.getConfValue("is-client-portal-validation-enabled", "false"))) {
            return null;
        }
       // Returns null when the request has no zs_zaid parameter.
       return request.getParameter("zs_zaid");
    }

    @Override
    public void handleClientUser(Org org, User user, HttpServletRequest request)
    {
    }
    
    @Override
    public void handleClientLogin(HttpServletRequest request, HttpServletResponse response,
                                  String zaid)
    {

    }

}
