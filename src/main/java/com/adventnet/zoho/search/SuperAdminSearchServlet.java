/*
 * Serves an organisation admin's search over another user's data, for GET and POST alike. doGet
 * checks, in order, that every service of the api_key is in the docs category and that userzuid is
 * given. It then checks that the user exists, is open and is an organisation user, and that the
 * user shares an organisation id with the logged-in user. Only after that does it run the search
 * bean with the super-admin flag set. Each failed check throws a SearchException whose code and
 * message are sent back with status 500.
 */
package com.adventnet.zoho.search;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.results.SearchException;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class SuperAdminSearchServlet
 */

public class SuperAdminSearchServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(SuperAdminSearchServlet.class.getName());

    /**
     * Last-resort error reply, used only when SearchGridUtil.sendError itself fails; any failure
     * here is just logged.
     */
    private void sendError(HttpServletResponse response, int errorCode, String errorMsg) {
        try {
            response.setContentType("text/plain");
            response.sendError(errorCode, " SEARCH_ERROR : " + errorMsg);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "excpetin while sending error message", e);
        }
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        this.doGet(request, response);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {


        try {

            response.setContentType("text");

            String userZuid = request.getParameter("userzuid");
            String apiKey = request.getParameter("api_key");
            // The service check runs before the userzuid check, so a request with a non-docs
            // service and no userzuid reports code 10804.
            ArrayList serviceNames = (ArrayList) SearchGridUtil.getServicesForKey(apiKey);
            //Only docs category services are allowed in superadmin search
            if (!isSuperAdminSearchEnabledServices(serviceNames)) {
                throw new SearchException(10804, " given service is not allowed in superadminSearch");

            }
            if (userZuid == null) {
                throw new SearchException(10801, "userzuid is not obtained for the Org adminSearch");

            }
            // A userzuid that is not a number makes parseLong throw, which falls to the Throwable
            // branch and returns the generic code 10001.
            User user = SearchGridUtil.getUser(Long.parseLong(userZuid));
            if ((user == null) || (user.isClosed())) {
                throw new SearchException(10601, "User has closed his/her account");
            }
            if (!user.isOrgUser()) {
                throw new SearchException(10802, "user given is not an Org User.");
            }
            // The logged-in user's record is fetched only to compare organisation ids; a user from
            // another organisation is rejected with 10803.
            long loggedInZuid = IAMUtil.getCurrentUser().getZUID();
            User loggedInUser = SearchGridUtil.getUser(loggedInZuid);
            if (user.getZOID() != loggedInUser.getZOID()) {
                throw new SearchException(10803, "User Obtained && Org Admin are not part of the same Org");
            }

            SearchBean searchBean = SearchGridUtil.getSearchBean(request);

            boolean truePublicSearch = false;
            boolean publicSearch = false;
            boolean superAdminSearch = true;
            searchBean.search(request, response, truePublicSearch, publicSearch, superAdminSearch);

        } catch (SearchException se) {

            LOGGER.log(Level.SEVERE, "Exception thrown while searching org user data", se);
            try {

                SearchGridUtil.sendError(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, se.getMessage(), se.getErrorCode());
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "unable to send error message ", e);
                sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            }

        } catch (Throwable t) {

            LOGGER.log(Level.SEVERE, "Exception thrown while searching ", t);
            try {
                // Errors other than SearchException keep their message from the client and send
                // the fixed code 10001. The message is used only if that reply fails.
                SearchGridUtil.sendError(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Zoho Search Internal Error", 10001);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "unable to send error message ", e);
                sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, t.getMessage());
            }

        }
    }

    /**
     * Returns false at the first service whose category is not "docs", and true otherwise,
     * including for an empty list.
     */
    private boolean isSuperAdminSearchEnabledServices(ArrayList serviceNames) throws Exception {
        for (int i = 0; i < serviceNames.size(); i++) {
            String serviceName = (String) serviceNames.get(i);
            String serviceCategoryName = SearchGridUtil.getServiceCategoryName(serviceName);
            if (!serviceCategoryName.equals("docs")) {
                return false;
            }
        }
        return true;
    }

}
