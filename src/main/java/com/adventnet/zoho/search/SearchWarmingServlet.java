/*
 * Handles GET and POST alike, since doPost only forwards to doGet. The handler looks up the
 * SearchBean registered as "SearchBean" under "searchdb" and asks it to warm its searcher for the
 * request. Any exception is logged and reported through SearchGridUtil.sendError as a 500 with
 * code 10701. If that report itself fails, a plain-text 500 carrying the secondary exception's
 * message is sent instead.
 */
package com.adventnet.zoho.search;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Servlet class to warm the searcher of the SearchBean for the http request.
 */
public class SearchWarmingServlet extends HttpServlet
{
    private static final Logger LOGGER = Logger.getLogger(SearchWarmingServlet.class.getName());

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        doGet(req, resp);
    }

    @Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try
        {
            // The bean is looked up on each request instead of being cached in a field.
            SearchBean searchBean = (SearchBean)BeanUtil.lookup("SearchBean", "searchdb");
            searchBean.warmSearcher(request,response);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while warming index",e);
            try {
                SearchGridUtil.sendError(request, response, 500, "Zoho search Internal Error", 10701);
            } catch(Exception ex){
                LOGGER.log(Level.SEVERE, "Error while sending response ", ex);
                response.setContentType("text/plain");
                // Last fallback. An IOException from this call propagates out of doGet.
                response.sendError (500, ex.getMessage());
            }
        }
    }
}
