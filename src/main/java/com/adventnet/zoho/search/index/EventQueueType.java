/*
 * Event handed to EventQueue, carrying the service, scope and event type. Its queue key is
 * computed once in the constructor and never changes. EventQueue counts pending and in-flight
 * events and applies thread limits by this key.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EventQueueType {
    private static final Logger LOGGER = Logger.getLogger(EventQueueType.class.getName());
    private String serviceName;
    private String scopeName;
    private String queueInfo;
    private SearchGridConstants.INDEXEVENTTYPE indexeventtype;

    public EventQueueType(String serviceName,String scopeName,SearchGridConstants.INDEXEVENTTYPE indexeventtype){
        this.serviceName=serviceName;
        this.scopeName=scopeName;
        this.indexeventtype=indexeventtype;
        setQueueInfo();
    }

    public String getServiceName() {
        return serviceName;
    }
    public String getScopeName() {
        return scopeName;
    }

    public SearchGridConstants.INDEXEVENTTYPE getIndexeventtype() {
        return indexeventtype;
    }

    /**
     * On any failure the key falls back to the service name. The event is then throttled under
     * that service's limit instead of a scope-specific queue.
     */
    private void setQueueInfo()
    {
        try {
            queueInfo = ServiceQueueUtil.getQueueInfoForScope(serviceName, scopeName);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE,"Exception :: " ,ex);
            queueInfo = serviceName;
        }
    }

    public String getQueueInfo() {
        return queueInfo;
    }
}
