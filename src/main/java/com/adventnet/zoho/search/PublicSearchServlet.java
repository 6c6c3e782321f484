/*
 * Public search endpoint: POST is routed to doGet, which gets a SearchBean for the request and
 * lets it write the results into the response. A SearchException is reported as a 500 with its own
 * message and error code. Any other Throwable is reported as a 500 with a generic message and code
 * 10001. If SearchGridUtil.sendError itself fails, the local sendError sends a plain container
 * error instead.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.results.SearchException;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PublicSearchServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(PublicSearchServlet.class.getName());

    /**
     * Prefixes the message with " SEARCH_ERROR : ". A failure while sending is only logged.
     */
    private void sendError(HttpServletResponse response, int errorCode, String errorMsg) {
        try {
            response.setContentType("text/plain");
            response.sendError(errorCode, " SEARCH_ERROR : " + errorMsg);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "excpetin while sending error message", e);
        }

    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            response.setContentType("text");
            SearchBean searchBean = SearchGridUtil.getSearchBean(request);
            searchBean.search(request, response, true);
        } catch (SearchException se) {
            LOGGER.log(Level.SEVERE, "Exception thrown while searching ", se);
            try {
                SearchGridUtil.sendError(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, se.getMessage(), se.getErrorCode());
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "unable to send error message ", e);
                // This fallback carries the message of the failed send, not the original search
                // error.
                sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            }
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, "Exception thrown while searching ", t);
            try {
                SearchGridUtil.sendError(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Zoho Search Internal Error", 10001);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "unable to send error message ", e);
                // Unlike the SearchException branch, this fallback sends the original throwable's
                // message.
                sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, t.getMessage());
            }
        }
    }
}
