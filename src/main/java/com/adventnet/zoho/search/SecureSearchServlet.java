/*
 * Serves search requests over GET and POST by building a SearchBean from the request and letting
 * it write the results straight to the response. Each successful search is timed, logged and
 * reported to the stats collector under "securesearch". Failures become HTTP 500 responses in two
 * tiers: first through SearchGridUtil's structured error writer, and, if that throws, through the
 * local plain-text sendError.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.results.SearchException;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecureSearchServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(SecureSearchServlet.class.getName());

    /**
     * Used only when SearchGridUtil.sendError itself fails. It sends a plain-text status with a "
     * SEARCH_ERROR : " prefix, and any failure here, such as a response already committed, is
     * logged rather than rethrown.
     */
    private void sendError(HttpServletResponse response, int errorCode, String errorMsg){
        try{
            response.setContentType("text/plain");
            response.sendError(errorCode," SEARCH_ERROR : "+errorMsg);
        }
        catch(Exception e){
            LOGGER.log(Level.WARNING, "excpetin while sending error message", e);
        }
    }


    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // POST is handled exactly as GET, so the request may carry its parameters either way.
        doGet(request, response);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try{
            long start = System.currentTimeMillis();
            LOGGER.log(Level.FINER, "in  SecureSearchServlet");
            response.setContentType("text");
            SearchBean searchBean = SearchGridUtil.getSearchBean(request);

            // The bean writes the results to the response itself; doGet writes nothing further on
            // success.
            searchBean.search(request, response, false);
            long time = System.currentTimeMillis() - start;
            LOGGER.log(Level.FINER, "Time taken for SecureSearchServlet search  {0} ",new Object[]{(time)});
			// Only searches that finish without throwing reach the timing log and the stats
			// report.
			DataCollectionUtil.miSearchStats("securesearch", time);
        } catch (SearchException se) {
            LOGGER.log(Level.SEVERE, "Exception thrown while searching ", se);
            try{
                // A SearchException's own message and error code are passed through to the
                // structured error.
                SearchGridUtil.sendError(request, response, 500, se.getMessage(), se.getErrorCode());
            }
            catch(Exception e){
                LOGGER.log(Level.SEVERE, "unable to send error message ", e);
                // Here the fallback carries the message of the exception thrown while sending,
                // whereas the Throwable branch below sends the original failure's message.
                sendError(response, 500, e.getMessage());
            }
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, "Exception thrown while searching ", t);
            try{
                // Any other failure, Errors included, gets a fixed message and code 10001, and the
                // original is only logged.
                SearchGridUtil.sendError(request, response, 500, "Zoho Search Internal Error", 10001);
            }
            catch(Exception e){
                LOGGER.log(Level.SEVERE, "unable to send error message ", e);
                sendError(response, 500, t.getMessage());
            }
        }
    }
}
