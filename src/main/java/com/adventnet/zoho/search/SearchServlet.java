/*
 * Serves search over HTTP GET only when the public_search parameter parses as true, which
 * Boolean.parseBoolean accepts case-insensitively. For any other value the method returns without
 * writing a response. Otherwise SearchGridUtil builds a SearchBean from the request, and that bean
 * performs the search and writes the response itself. Any Throwable is logged and turned into a
 * 500 error whose text carries the throwable's description.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SearchServlet extends HttpServlet
{
    /**
     * Logger for SearchServlet class
     */
    private static final Logger LOGGER = Logger.getLogger(SearchServlet.class.getName());

    /**
     * Sends a plain-text error with a " SEARCH_ERROR : " prefix. A failure here, such as an
     * already committed response, is only logged.
     */
    private void sendError(HttpServletResponse response,int errorCode,String errorMsg)
    {
        try
        {
            response.setContentType("text/plain");
            response.sendError(errorCode," SEARCH_ERROR : "+errorMsg);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"excpetin while sending error message",e);
        }
    }



    protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        try
        {
            // A missing parameter gives null, and parseBoolean(null) is false, so such requests
            // are ignored.
            boolean publicSearch = Boolean.parseBoolean(request.getParameter("public_search"));

            /* For public search servlet
            */
            if(!publicSearch)
            {
                // Nothing is written, so the container sends an empty response.
                return;
            }

            SearchBean searchBean = SearchGridUtil.getSearchBean(request);
            // The third argument is always true on this path.
            searchBean.search(request,response,true);
        }
        catch(Throwable t)
        {
            LOGGER.log(Level.SEVERE, "Exception thrown while searching ", t);
            // Catching Throwable means errors as well as exceptions are reported as 500.
            sendError(response,500,t.toString());

        }
    }
}
