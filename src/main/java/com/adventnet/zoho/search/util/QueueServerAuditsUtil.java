/*
 * Audits the main queue server and, when enabled, the DR one: it asks each for its queue
 * statistics over HTTP, flags queues whose size is above a configured limit and queues whose index
 * value has not moved since the last run, and mails the result. The previous index values are kept
 * in the Redis config group, so each run compares against the snapshot the last run stored and
 * then replaces it. A server that refuses the connection, is unreachable or times out gets a
 * separate not-connected mail, while other failures produce no mail.
 */
package com.adventnet.zoho.search.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class QueueServerAuditsUtil {

    private static final Logger LOGGER = Logger.getLogger(QueueServerAuditsUtil.class.getName());
    /**
     * Returned by callQueueServer only when the connection is refused, the host is unreachable or
     * the call times out. It is kept apart from the empty string, which processReq ignores.
     */
    private static final String NO_RESPONSE = "444";

    public static void checkQueueServer() throws Exception {
        // Both audits are off unless their settings are set to true.
        boolean auditsEnabledInMain = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridUtil.enableQueueServerAuditInMain, "false"));
        boolean auditsEnabledInDR = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridUtil.enableQueueServerAuditInDR, "false"));

        if(auditsEnabledInMain){
            String queueServerAddrs = GetActionURL.getCRMQueueIPAddress(0); // 0 for Main Grid
            processReq(queueServerAddrs, true);
        }

        // The DR grid is audited only when DR is enabled as well as its audit flag.
        if(SearchGridUtil.isDREnabled() && auditsEnabledInDR) {
            String queueServerAddrs = GetActionURL.getCRMQueueIPAddress(1); // 1 for DR Grid
            processReq(queueServerAddrs, false);
        }
    }

    /**
     * An empty reply, from a 204 or an error, skips the audit for this run and leaves the stored
     * snapshot unchanged. Any other reply is parsed as JSON and must carry queueSize and
     * getIndexValue objects, or getJSONObject throws.
     */
    private static void processReq(String queueServerAddrs, boolean isMain) throws Exception {
        String params = "opr=getQueueStats";
        String res = callQueueServer(queueServerAddrs, params);
        if(NO_RESPONSE.equalsIgnoreCase(res)){
            new AuditMailUtil().sendAuditMailForQueueServerNotConnected(queueServerAddrs, isMain);
        }
        else if(!"".equalsIgnoreCase(res)) {
            JSONObject resObj = new JSONObject(res);
            JSONObject queueSizeObj = resObj.getJSONObject("queueSize");
            JSONObject getIndexValueObj = resObj.getJSONObject("getIndexValue");
            ArrayList<String> overLoadedQueues = checkQueueOverLoad(queueSizeObj, isMain);
            // DR snapshots use a key with a -dr suffix, so the main and DR histories do not
            // overwrite each other.
            String indexValKey = isMain ? SearchGridUtil.queueServerGetIndexVal : SearchGridUtil.queueServerGetIndexVal + "-dr";
            ArrayList<String> notProcessingQueues = checkQueueServerProcess(getIndexValueObj, indexValKey);
            new AuditMailUtil().sendAuditMailForOverLoadedQueues(queueServerAddrs, isMain, queueSizeObj, overLoadedQueues, notProcessingQueues);

            // The snapshot is saved only after the comparison above; storing it first would make
            // every nonzero queue match itself and appear stalled.
            FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, indexValKey, getIndexValueObj.toString());
        }
    }

    /**
     * A queue is flagged when its index value equals the stored one and is nonzero: 120 then 120
     * is flagged, while 0 then 0 and 120 then 135 are not. Queues missing from the stored snapshot
     * are skipped, and that includes all of them on the first run, when nothing is stored.
     */
    private static ArrayList<String> checkQueueServerProcess(JSONObject getIndexValueObj, String indexValKey) throws Exception {
        ArrayList<String> notProcessingQueues = new ArrayList<>();

        String queueServerGetIndexValStr  = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, indexValKey);
        if(queueServerGetIndexValStr == null) {
            queueServerGetIndexValStr = "{}";
        }
        JSONObject preGetIndexValueObj = new JSONObject(queueServerGetIndexValStr);

        for (Object obj : getIndexValueObj.keySet()) {
            String key = (String) obj;
            int value = getIndexValueObj.getInt(key);
            if (preGetIndexValueObj.has(key)) {
                int prevVal = preGetIndexValueObj.getInt(key);
                if (prevVal == value && value != 0) {
                    notProcessingQueues.add(key);
                }
            }
        }

        return notProcessingQueues;
    }

    /**
     * Flags a queue whose size exceeds its limit; with the default 6000, size 6001 is listed and
     * 6000 is not.
     */
    private static ArrayList<String> checkQueueOverLoad(JSONObject queueSizeObj, boolean isMain) {
        ArrayList<String> overloadedQueues = new ArrayList<>();
        for(Object obj : queueSizeObj.keySet()) {
            String key = (String) obj;
            int value = queueSizeObj.getInt(key);
            int queueSizeLimit = getQueueSizeLimit(key, isMain);
            if (value > queueSizeLimit && value != 0) {
                overloadedQueues.add(key);
            }
        }
        return overloadedQueues;
    }

    /**
     * Queues whose name starts with a digit share one setting, "<grid>-queue"; the others use
     * "<grid>-<name>". On DR, queue "12" reads "dr-queue" and queue "abc" reads "dr-abc", each
     * defaulting to 6000.
     */
    private static int getQueueSizeLimit(String queueName, boolean isMain) {
        String gridName = isMain ? "main" : "dr";
        String paramName;
        if(Character.isDigit(queueName.charAt(0))){
            paramName = gridName+"-queue";
        }
        else{
            paramName = gridName + "-" + queueName;
        }
        return Integer.parseInt(SearchGridUtil.getConfValue(paramName, "6000"));
    }

    /**
     * Returns the body on 200 and "444" on a ConnectException, NoRouteToHostException or timeout.
     * It returns an empty string on 204 or any other failure. Connect and read timeouts are 5
     * seconds each.
     */
    private static String callQueueServer(String queueServerAddrs, String params) throws ConnectException {
        StringBuilder resp = new StringBuilder();
        String serviceURL = queueServerAddrs +"/Admin?"+params;
        try{
            long startTime = System.currentTimeMillis();
            URL url = new URL(serviceURL);
            HttpURLConnection httpConnection =  (HttpURLConnection) url.openConnection();
            // Timeouts are set before getResponseCode, which opens the connection, so they apply
            // to both connect and read.
            httpConnection.setReadTimeout(5000);
            httpConnection.setConnectTimeout(5000);

            int responseCode = httpConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inStream = httpConnection.getInputStream();
                InputStreamReader reader = new InputStreamReader(inStream, "UTF-8");
                BufferedReader buffReader = new BufferedReader(reader);
                String line;
                // Body lines are joined with the line breaks dropped.
                while((line = buffReader.readLine()) != null){
                    resp.append(line);
                }
                LOGGER.log(Level.FINER, "get data from url  operation successful{0}", resp.toString());
                LOGGER.log(Level.FINER, "\n Total time taken for getting data for the url{0}\n params {1} is ::{2}", new Object[]{serviceURL, params,(System.currentTimeMillis() - startTime)});
            } else if(responseCode != 204) {
                LOGGER.log( Level.SEVERE , "unexpected error while getting data url is \n\t{0} parameter string is\n\t{1} response code is {2}" ,new Object[]{serviceURL  ,  params , responseCode});

                InputStream errorStream = null;
                InputStreamReader inReader = null;
                BufferedReader buffReader = null;
                try{
                    // If the error stream is null, the reader constructor throws and the inner
                    // catch only logs it.
                    errorStream = httpConnection.getErrorStream();
                    inReader = new InputStreamReader(errorStream);
                    buffReader = new BufferedReader(inReader);
                    StringBuilder errorStr = new StringBuilder();
                    String contents = null;

                    while((contents = buffReader.readLine()) != null) {
                        errorStr.append(contents);
                    }
                    LOGGER.log(Level.SEVERE ,"Error occured while getting data from url:  Response code is {0} url is {1}\nError is {2}"  ,new Object[] {responseCode , serviceURL ,errorStr.toString()});
                }
                catch(Exception e) {
                    LOGGER.log(Level.INFO ,"error while printing error {0}" ,e );
                }
                finally {
                    if(buffReader != null) {
                        buffReader.close();
                    }
                    if(inReader != null) {
                        inReader.close();
                    }
                }
                // This exception is caught by the generic handler below, so the caller gets the
                // still-empty string rather than an exception.
                throw new Exception("unexpected error while getting data");
            }
        }catch(ConnectException | NoRouteToHostException | SocketTimeoutException ex) {
            LOGGER.log(Level.SEVERE ,"Queue server connection exception " , ex);
            resp.append(NO_RESPONSE);
            return resp.toString();
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE ,"Exception while getting data url is "+serviceURL+" parameter string is  "+params ,e);
        }
        return resp.toString();
    }

}
