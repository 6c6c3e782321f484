/*
 * Serves admin-page REST actions about indexing enabled services and their queues. Each public
 * method builds a JSON payload through a private builder and passes it, with the action name, to
 * AdminPageUtil.writeToStreamAndSetHeadersForJSON, which writes the response. The builders share
 * one envelope: on success {"response":{"success":{"resultObj":[...],"action":action}}}, and on a
 * caught failure they log the exception and let AdminPageRestAPICommonMethods.setErrorResponseObj
 * fill the inner object instead. Counts and control flags come from SGStatsBean and SGMgmtBean,
 * looked up on every call through BeanUtil under "searchdb", and every count is sent to the client
 * as a string.
 */
package com.adventnet.zoho.search.admin.restapi;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.admin.AdminUIActionImpl;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.bean.SGStatsBean;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminPageRestAPIDataProvider
{
    private static final Logger LOGGER = Logger.getLogger(AdminPageRestAPIDataProvider.class.getName());
    /**
     * One static controller shared by every instance and request; only the admin check and the
     * other-DC access lookup go through it, and its JSON is written out unchanged.
     */
    private static AdminPageRestAPIUserAccessController accessRelatedDataObj = new AdminPageRestAPIUserAccessController();

    public void getServicesDetails(HttpServletResponse response, String action) throws Exception
    {
        JSONObject resObj = getIndexingServicesDetailsObj(action);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
    }

    public void getServicesQueueDetails(HttpServletRequest request, HttpServletResponse response, String action) throws Exception
    {
        JSONObject resObj = getIndexingServicesQueueDetailsObj(request, action);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
    }

    /**
     * Reads the "queueStage" and "serviceName" request parameters; the builder turns an unknown
     * stage into an empty count string rather than an error.
     */
    public void getSpecificServiceQueueCountDetails(HttpServletRequest request, HttpServletResponse response, String action) throws Exception
    {
        JSONObject resObj = getSpecificServiceQueueCountDetailsObj(request, action);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
    }

    /**
     * Can throw before any JSON is written, because the builder parses "queueStage" and looks up
     * the bean and service list outside its try block.
     */
    public void getServicesQueueCountDetails(HttpServletRequest request, HttpServletResponse response, String action) throws Exception
    {
        JSONObject resObj = getServicesQueueCountDetailsObj(request, action);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
    }

    public void checkUserIsSearchAdmin(HttpServletRequest request, HttpServletResponse response, String action) throws IOException
    {
        JSONObject resObj = accessRelatedDataObj.isUserSearchAdmin(request, action);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
    }

    public void getUserDCAccessDetails(HttpServletResponse response, String action, String dc) throws Exception
    {
        JSONObject resObj = accessRelatedDataObj.getUserOtherDCAccessInfo(action, dc);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
    }

    /**
     * Wrapper used by the all-services count builder so it sees the same service list as the
     * details builder.
     */
    private List<String> getIndexingEnabledServicesList() throws Exception
    {
        return SearchGridUtil.getIndexingEnabledServices();
    }

    /**
     * Builds the details (service name and meta flag) of all indexing enabled services
     *
     * @return JSONObject which contains all the details about the service
     */
    private JSONObject getIndexingServicesDetailsObj(String action)
    {
        LOGGER.log(Level.FINE, "Going to get indexing enabled services details ( serviceNames and isMetaService ) ...");

        JSONArray resultObjValues = new JSONArray();
        JSONObject resultObj = new JSONObject();

        try
        {
            List<String> servicesList = SearchGridUtil.getIndexingEnabledServices();
            for(String serviceName : servicesList)
            {
                JSONObject serviceDetail = new JSONObject();

                // The flag is stored as the string "true" or "false", not as a JSON boolean, so
                // clients must compare text.
                if(SearchGridUtil.isMetaCheck(serviceName))
                {
                    serviceDetail.put("isMetaService", "true");
                }
                else
                {
                    serviceDetail.put("isMetaService", "false");
                }
                serviceDetail.put("serviceName", serviceName);
                resultObjValues.put(serviceDetail);
            }
            // Wraps the per-service array with the echoed action name under "success"; this is
            // only reached when the whole list was processed.
            JSONObject serviceDetail = new JSONObject();
            serviceDetail.put("resultObj", resultObjValues);
            serviceDetail.put("action",action);
            resultObj.put("success",serviceDetail);
        }
        catch (Exception ex)
        {
            AdminPageRestAPICommonMethods.log("Admin Page REST API :: Exception occurred while getting indexing enabled services details ( serviceName and isMetaService ) in AdminPageDataProvider for "+action+" action in getIndexingServicesDetailsObj method "+ex);
            // resultObj is still empty here, because "success" is only added as the last step of
            // the try block, so the error object never mixes with partial results.
            JSONObject serviceDetail = new JSONObject();
            AdminPageRestAPICommonMethods.setErrorResponseObj(serviceDetail, resultObj, action);
        }
        // Both outcomes end up under the single key "response", which is the shape every builder
        // in this class returns.
        JSONObject clientResObj = new JSONObject();
        clientResObj.put("response",resultObj);
        return clientResObj;
    }

    /**
     * Builds the queue details (changes count and queue status) of all the services the user may see
     *
     * @return JSONObject which contains all the details about the service
     */
    private JSONObject getIndexingServicesQueueDetailsObj(HttpServletRequest request, String action)
    {
        LOGGER.log(Level.FINE, "Going to get indexing enabled all services queue details ( changesCount and queueStatus )  ...");

        JSONArray resultObjValues = new JSONArray();
        JSONObject resultObj = new JSONObject();

        try
        {
            // Concatenating with "" turns a missing parameter into the text "null" instead of a
            // null reference; the ZUID is turned into a string the same way.
            String zodoorEmail = "" + request.getParameter("zodoorEmail");
            String zodoorZUID = "" + SearchGridUtil.getZUID(zodoorEmail);
            String crossDCUserRole = request.getParameter("userRole");
            SGStatsBean sgStatsBean = (SGStatsBean) BeanUtil.lookup("SGStatsBean","searchdb");
            SGMgmtBean sgmgmtBeanImplCommon = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean","searchdb");

            // The services are narrowed in stages: those the user may see for the given role and
            // ZUID, then filteredServices, then excludeServicesList, and finally
            // filterDocsBasedServiceList, which runs only when the list is not empty.
            List allowedServiceList = AdminUIActionImpl.getUserServiceList(request, crossDCUserRole, zodoorZUID);
            List filteredServiceList = AdminUIActionImpl.filteredServices(allowedServiceList);

            //DR Related
            boolean isDREnabled = SearchGridUtil.isDREnabled();
            boolean isDR2Enabled = SearchGridUtil.isDR2Enabled();

            // The control maps are keyed by service name and hold the queue flag as a string; the
            // prefix "" selects the primary indexing queue, while "dr-" and "dr2-" select the DR
            // queues.
            HashMap controlCrawlMap = sgmgmtBeanImplCommon.getServiceCrawlChangeValueMap();
            HashMap controlProcessMap = sgmgmtBeanImplCommon.getServiceProcessChangeValueMap("");

            //DR Related
            HashMap controlDrMap = new HashMap();
            // When DR is off the map stays empty and is never read, because the DR queue status is
            // only written when isDREnabled is true.
            if(isDREnabled)
            {
                controlDrMap = sgmgmtBeanImplCommon.getServiceProcessChangeValueMap("dr-");
            }
            //DR2 related
            HashMap controlDr2Map = new HashMap();

            if(isDR2Enabled)
            {
                controlDr2Map = sgmgmtBeanImplCommon.getServiceProcessChangeValueMap("dr2-");
            }

            filteredServiceList = AdminUIActionImpl.excludeServicesList(filteredServiceList);
            HashMap crawlingQueueCountList = new HashMap();
            // With an empty list the crawl map stays empty and the loop below has nothing to
            // iterate, so the result is an empty array.
            if(filteredServiceList.size() > 0)
            {
                filteredServiceList = AdminUIActionImpl.filterDocsBasedServiceList(filteredServiceList);
                crawlingQueueCountList = sgStatsBean.getProcessingJobsInQueue(filteredServiceList);
            }

            // Returns an object keyed by service name; the loop reads key "0" as the Indexing
            // count and key "1" as the DR-Indexing count, and each defaults to "0" when absent.
            JSONObject metaServiceQueueCountList = sgStatsBean.getServiceIndexOperationCount(filteredServiceList);

            HashMap serviceListVsDR2Count = null;
            if(isDR2Enabled)
            {
               serviceListVsDR2Count = sgStatsBean.getDR2IndexOperationCount(filteredServiceList);
            }
            // Each service yields one array element
            // {name:{"changesCount":{...},"queueStatus":{...}}}; for example, a crawl count of 4,
            // key "0" = 9 and no key "1" give changesCount
            // {"Crawling":"4","Indexing":"9","DR-Indexing":"0"}.
            for(Iterator iter = filteredServiceList.iterator(); iter.hasNext();)
            {
                JSONObject serviceVsQueueInfo = new JSONObject();
                JSONObject changesCountForService = new JSONObject();
                JSONObject queueStatusForService = new JSONObject();
                JSONObject serviceData = new JSONObject();

                String serviceName = (String) iter.next();

                int count = (Integer) crawlingQueueCountList.get(serviceName);
                changesCountForService.put("Crawling", ""+count);

                //get mapped service list from meta service
                JSONObject indexingServiceListObj = metaServiceQueueCountList.getJSONObject(serviceName);
                // DR-Indexing is always put into changesCount, even when DR is disabled, whereas
                // queueStatus only carries it when DR is enabled.
                if(indexingServiceListObj.has("0"))
                {
                    int opCount = indexingServiceListObj.getInt("0");
                    String opCountStr = "" +opCount;
                    changesCountForService.put("Indexing", opCountStr);
                }
                else
                {
                    changesCountForService.put("Indexing", "0");
                }
                if(indexingServiceListObj.has("1"))
                {
                    int drCount = indexingServiceListObj.getInt("1");
                    String drCountStr = "" +drCount;
                    changesCountForService.put("DR-Indexing", drCountStr);
                }
                else
                {
                    changesCountForService.put("DR-Indexing", "0");
                }

                // The DR2 count is parsed through its string form, so any numeric type stored in
                // the map is accepted; a service missing from the map reports "0".
                if(isDR2Enabled)
                {
                    if(serviceListVsDR2Count.containsKey(serviceName))
                    {
                        int dr2Count = Integer.parseInt(""+serviceListVsDR2Count.get(serviceName));
                        String dr2CountStr = ""+dr2Count;
                        changesCountForService.put("DR2-Indexing", dr2CountStr);
                    }
                    else
                    {
                        changesCountForService.put("DR2-Indexing", "0");
                    }

                }

                // A service with no entry in a control map is reported as "false"; otherwise the
                // stored string is passed through as it is.
                if(!controlCrawlMap.containsKey(serviceName))
                {
                    queueStatusForService.put("Crawling", "false");
                }
                else
                {
                    String crawlValue = (String) controlCrawlMap.get(serviceName);
                    queueStatusForService.put("Crawling", crawlValue);
                }

                if(!controlProcessMap.containsKey(serviceName))
                {
                    queueStatusForService.put("Indexing", "false");
                }
                else
                {
                    String processValue = (String) controlProcessMap.get(serviceName);
                    queueStatusForService.put("Indexing", processValue);
                }

                if(isDREnabled)
                {
                    if(!controlDrMap.containsKey(serviceName))
                    {
                        queueStatusForService.put("DR-Indexing", "false");
                    }
                    else
                    {
                        String drValue = (String) controlDrMap.get(serviceName);
                        queueStatusForService.put("DR-Indexing", drValue);
                    }
                }

                if(isDR2Enabled)
                {
                    if(!controlDr2Map.containsKey(serviceName))
                    {
                        queueStatusForService.put("DR2-Indexing", "false");
                    }
                    else
                    {
                        String dr2Value = (String) controlDr2Map.get(serviceName);
                        queueStatusForService.put("DR2-Indexing", dr2Value);
                    }
                }


                serviceVsQueueInfo.put("changesCount",changesCountForService);
                serviceVsQueueInfo.put("queueStatus",queueStatusForService);

                serviceData.put(serviceName,serviceVsQueueInfo);

                resultObjValues.put(serviceData);
            }
            JSONObject serviceDetail = new JSONObject();
            // A fresh object is assigned before "success" is added, so the success envelope holds
            // nothing else.
            resultObj = new JSONObject();
            serviceDetail.put("resultObj", resultObjValues);
            serviceDetail.put("action",action);
            resultObj.put("success",serviceDetail);
        }
        catch (Exception ex)
        {
            AdminPageRestAPICommonMethods.log("Admin Page REST API :: Exception occurred while getting indexing enabled all services queue details ( changesCount and queueStatus ) in AdminPageDataProvider for "+action+" action in getIndexingServicesQueueInfo method "+ex);
            JSONObject serviceDetail = new JSONObject();
            AdminPageRestAPICommonMethods.setErrorResponseObj(serviceDetail, resultObj, action);
        }
        JSONObject clientResObj = new JSONObject();
        clientResObj.put("response",resultObj);
        return clientResObj;
    }

    /**
     * Builds the count in the requested queue stage for all the indexing enabled services
     * @param request request carrying the "queueStage" parameter
     * @return JSONObject which contains all the details about the service
     */
    private JSONObject getServicesQueueCountDetailsObj(HttpServletRequest request, String action) throws Exception
    {
        LOGGER.log(Level.FINE, "Going to get all services changesCount in queue ( changesCount )  ...");

        // Parsed before the try block, so a missing or non-numeric "queueStage" throws out of the
        // method instead of producing the error envelope.
        int queueStageGiven = Integer.parseInt(request.getParameter("queueStage"));
        JSONObject resultObj = new JSONObject();
        JSONArray resultObjValues = new JSONArray();
        SGStatsBean sgStatsBean = (SGStatsBean) BeanUtil.lookup("SGStatsBean","searchdb");
        List<String> servicesList = getIndexingEnabledServicesList();

        HashMap resultMap = new HashMap();

        try
        {
            // Stage 1 uses the crawling-queue job counts, stage 2 uses getServiceDocuments with
            // true, and stage 3 uses it with false; any other value leaves resultMap empty, and
            // the response then carries an empty array.
            if(queueStageGiven == 1)
            {
                //for crawling queue
                resultMap = sgStatsBean.getProcessingJobsInQueue(servicesList);
            }

            else if(queueStageGiven == 2)
            {
                resultMap = sgStatsBean.getServiceDocuments(servicesList, true);
            }

            else if (queueStageGiven == 3)
            {
                resultMap = sgStatsBean.getServiceDocuments(servicesList, false);
            }

            // Only the services present in the returned map are listed, sorted by name so the
            // order stays stable; each becomes {name:"count"}, for example {"svcA":"12"}.
            Set responseKeys = resultMap.keySet();
            List<String> services = new ArrayList<>(responseKeys);
            Collections.sort(services);
            for (Iterator iterator = services.iterator(); iterator.hasNext();)
            {
                JSONObject serviceVsQueueInfo = new JSONObject();
                String serviceName = (String) iterator.next();
                int queueCount = (Integer) resultMap.get(serviceName);
                serviceVsQueueInfo.put(serviceName,""+queueCount);
                resultObjValues.put(serviceVsQueueInfo);
            }
            JSONObject serviceVsQueueInfo = new JSONObject();
            serviceVsQueueInfo.put("resultObj", resultObjValues);
            serviceVsQueueInfo.put("action",action);
            resultObj.put("success",serviceVsQueueInfo);
        }
        catch (Exception ex)
        {
            AdminPageRestAPICommonMethods.log("Admin Page REST API :: Exception occurred while get all services queue details ( changesCount ) in AdminPageDataProvider for "+action+" action in getServicesQueueCountDetailsObj method "+ex);
            JSONObject outcomeObj = new JSONObject();
            AdminPageRestAPICommonMethods.setErrorResponseObj(outcomeObj, resultObj, action);
        }
        JSONObject clientResObj = new JSONObject();
        clientResObj.put("response",resultObj);
        return clientResObj;
    }

    /**
     * Builds the count in the requested queue stage of a particular service
     *
     * @return JSONObject which contains all the details about the service
     */
    private JSONObject getSpecificServiceQueueCountDetailsObj(HttpServletRequest request, String action)
    {
        LOGGER.log(Level.FINE, "Going to get specific service changesCount in queue ( changesCount )  ...");

        // Parsed outside the try block with Byte.parseByte, so a value outside -128..127, a
        // non-number or a missing parameter throws to the caller.
        byte queueStageInBytes = Byte.parseByte(request.getParameter("queueStage"));
        String serviceName = request.getParameter("serviceName");

        JSONObject serviceVsQueueInfo = new JSONObject();
        JSONObject resultObj = new JSONObject();
        JSONArray resultObjValues = new JSONArray();

        try
        {
            // getCount returns "" for a stage it does not handle, so the response still succeeds,
            // with an empty value for the service.
            String value = getCount(serviceName, queueStageInBytes);
            serviceVsQueueInfo.put(serviceName, value);
            resultObjValues.put(serviceVsQueueInfo);
            serviceVsQueueInfo = new JSONObject();
            serviceVsQueueInfo.put("resultObj", resultObjValues);
            serviceVsQueueInfo.put("action",action);
            resultObj.put("success",serviceVsQueueInfo);
        }
        catch (Exception ex)
        {
            AdminPageRestAPICommonMethods.log("Admin Page REST API :: Exception occurred while getting specific service queue details ( changesCount ) in AdminPageDataProvider for "+action+" action in getSpecificServiceQueueCountDetailsObj method "+ex);
            JSONObject outcomeObj = new JSONObject();
            AdminPageRestAPICommonMethods.setErrorResponseObj(outcomeObj, resultObj, action);
        }
        JSONObject clientResObj = new JSONObject();
        clientResObj.put("response",resultObj);
        return clientResObj;
    }
    /**
     * Gets the count in the given queue stage of a particular service
     *
     * @return String which contains count, empty for an unknown stage
     */
    private String getCount(String service, byte stage) throws Exception
    {
        // Stays "" for any stage outside 1 to 5, because the default branch leaves it unchanged.
        String countStr = "";

        SGStatsBean sgStatsBean = (SGStatsBean) BeanUtil.lookup("SGStatsBean","searchdb");

        // Request stages map to queue codes passed to getServiceWiseQueueCount: 1 uses 1, 3 uses
        // 6, 4 uses 7 and 5 uses 8, while stage 2 adds code 3 to the overload count; for example,
        // a queue count of 10 plus an overload of 2 returns "12".
        switch (stage)
        {
            case 1:
                countStr = "" + sgStatsBean.getServiceWiseQueueCount(service, 1);
                break;

            case 2:
                int count = 0;
                count += sgStatsBean.getServiceWiseQueueCount(service, 3);
                count += sgStatsBean.fetchOverLoadCountForSingleService(service);
                countStr = "" + count;
                break;

            case 3:
                countStr = "" + sgStatsBean.getServiceWiseQueueCount(service, 6);
                break;

            case 4:
                countStr = "" + sgStatsBean.getServiceWiseQueueCount(service, 7);
                break;

            case 5:
                countStr = "" + sgStatsBean.getServiceWiseQueueCount(service, 8);
                break;

            default:
                break;
        }
        return countStr;
    }
}
