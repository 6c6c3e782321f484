/*
 * Handles GET requests that issue an offline reindex token for a service and store. The handler
 * checks both parameters, then asks OfflineIndexTokenMgmtBean to create the token. It reads how
 * many tokens the pair now has and sends an audit mail once that count reaches a configured limit.
 * Finally it writes the token, store and service back as JSON. Any failure is answered through
 * SearchGridUtil.sendError, and the plain-text sendError here is used only when that reply itself
 * fails.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.offline.OfflineIndexTokenMgmtBean;
import com.adventnet.zoho.search.util.AuditMailUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AppendIndexTokenServlet extends HttpServlet
{
    private static final Logger LOGGER = Logger.getLogger(AppendIndexTokenServlet.class.getName());

    /**
     * Sends a plain text error response
     * @param response HttpServletResponse
     * @param errorCode int
     * @param errorMsg String
     */
    private void sendError(HttpServletResponse response, int errorCode, String errorMsg)
    {
        // This is the last fallback, so its own failures are logged and not rethrown.
        try
        {
            response.setContentType("text/plain");
            // The prefix marks the message as coming from the reindex token path.
            response.sendError(errorCode, "REINDEX_TOKEN_ERROR : "+errorMsg);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while sending error message", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    {
        String serviceName = request.getParameter("service_name");
        String storeName = request.getParameter("store_name");
        try
        {
            // A missing parameter goes to the generic 500 handler below, not to a client-error
            // status.
            if(storeName == null || serviceName == null)
            {
                throw new Exception("Null value is sent as a parameter");
            }
            JSONObject resultObj = generateReIndexToken(serviceName,storeName);
            response.setContentType("text");
            String jsonString = resultObj.toString();
            SearchGridUtil.writeToStream(response, jsonString);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING, "Exception while sending offline ReIndex token ", ex);
            try {
                SearchGridUtil.sendError(request, response, 500, "Zoho Search Internal Error", 10001);
            }
            catch (Exception e) {
                LOGGER.log(Level.SEVERE, "unable to send error message ", e);
                // The fallback message carries the failure from sending the error reply, not the
                // original exception.
                sendError(response, 500, e.getMessage());
            }
        }catch(Throwable t){
            LOGGER.log(Level.SEVERE,"Exception thrown while sending offline Reindex token ",t);
            try {
                SearchGridUtil.sendError(request, response, 500, "Zoho Search Internal Error", 10001);
            }
            catch (Exception e) {
                LOGGER.log(Level.SEVERE, "unable to send error message ", e);
                sendError(response, 500, t.getMessage());
            }
        }
    }

    /**
     * Used to create a reIndexToken for the service and store
     * @param serviceName service name
     * @param storeName store name
     * @return JSON object containing the generated token and store and service name
     * @throws Exception
     */
    private JSONObject generateReIndexToken(String serviceName,String storeName) throws Exception
    {
        JSONObject resultObject = new JSONObject();
        OfflineIndexTokenMgmtBean offlineIndexTokenMgmtBean = (OfflineIndexTokenMgmtBean) BeanUtil.lookup(OfflineIndexTokenMgmtBean.class.getSimpleName(), "searchdb");
        // The token is created before the alert check, so a failure in counting or mailing still
        // ends in a 500 reply after the token was made.
        String reIndexToken = offlineIndexTokenMgmtBean.createReindexToken(serviceName,storeName);

        //Mail based alert for reIndex token usage
        int reIndexTokenCount = offlineIndexTokenMgmtBean.getReIndexTokenCount(serviceName,storeName);
        // The limit comes from append-index-mail-alert-token-limit, defaulting to 10; a count of
        // 10 sends mail, 9 does not. A non-numeric setting throws and the request gets a 500
        // reply.
        if(reIndexTokenCount >= Integer.parseInt(SearchGridUtil.getConfValue("append-index-mail-alert-token-limit","10")))
        {
            AuditMailUtil auditMailUtil = new AuditMailUtil();
            auditMailUtil.sendMailForReIndexTokenUsage(serviceName,storeName,reIndexTokenCount);
        }

        //generating token output
        resultObject.put("OFFLINE_APPEND_INDEX_UUID",reIndexToken);
        // The store name is returned under INDEX_KEY next to the token, so the caller receives the
        // token together with the pair it belongs to.
        resultObject.put("INDEX_KEY",storeName);
        resultObject.put("SERVICE_NAME",serviceName);
        return resultObject;
    }
}
