/*
 * Runs public searches that need no signed-in user, for GET and POST alike. The api_key must map
 * to a single service, and index_key must name a public store of that service. The search bean
 * then runs with the true-public flag; otherwise a 403 with code 10703 is sent as JSON.
 * SearchExceptions are reported with their own code and message, and any other failure gets a bare
 * 500.
 */
package com.adventnet.zoho.search;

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
 * Servlet implementation class for public Search
 */
public class TruePublicSearchServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(TruePublicSearchServlet.class.getName());

    /**
     * Sends the status with the fixed text " SEARCH_ERROR : " and no detail of the cause.
     */
    private void sendError(HttpServletResponse response, int errorCode) {
        try {
            response.setContentType("text/plain");
            response.sendError(errorCode, " SEARCH_ERROR : ");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "exception while sending error message", e);
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        this.doGet(request, response);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        try {
            String apiKey = request.getParameter("api_key");
            String storeName = request.getParameter("index_key");
            ArrayList serviceNames = (ArrayList) SearchGridUtil.getServicesForKey(apiKey);
            // This is a plain Exception, not a SearchException, so a key with several services
            // ends in the Throwable branch with a detail-free 500.
            if (serviceNames.size() > 1) {
                throw new Exception("More than one service included in this apikey");
            }
            String serviceName = (String) serviceNames.get(0);
            boolean isValidPublicStorename = SearchGridUtil.isPublicStoreNameExistsForService(storeName, serviceName);
            if (isValidPublicStorename) {
                response.setContentType("text");
                SearchBean searchBean = SearchGridUtil.getSearchBean(request);
                // The three flags are, in order, true-public, public and super-admin search, as
                // SuperAdminSearchServlet's named locals show; only the first is set here.
                searchBean.search(request, response, true, false, false);
            } else {
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                SearchGridUtil.sendError(request, response, HttpServletResponse.SC_FORBIDDEN, "INVALID_ACCESS", "json", 10703);
            }

        } catch (SearchException searchException) {

            LOGGER.log(Level.SEVERE, "Search Exception . error code : {0}, message : {1} ", new Object[]{searchException.getErrorCode(), searchException.getMessage()});
            LOGGER.log(Level.SEVERE, "Search Exception is ", searchException);
            try {
                SearchGridUtil.sendError(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, searchException.getMessage(), searchException.getErrorCode());
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Error while sending response ", ex);
                response.setContentType("text/plain");
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
            }

        } catch (Throwable t) {

            LOGGER.log(Level.SEVERE, "Exception thrown while searching ", t);
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

        }
    }

}
