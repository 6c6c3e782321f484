/*
 * Reads a parsed XML service configuration and spreads each service's attributes over lookup
 * tables keyed by service name or by the numeric DEFAULT_ORDER, which serves as the service id. A
 * caller builds it with a Document, calls visitDocument to fill the tables, then reads them
 * through the getters, which hand out the live fields rather than copies. Only direct
 * ZOSServicesConf children of the root are read, one service per element. The three boolean-driven
 * lists are static and so shared by every instance, while the maps belong to one scanner.
 */
package com.adventnet.zoho.search.util;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ZOSServiceConfigScanner {

    /**
     * Read by visitDocument for its root element; package-private, so other classes in this
     * package can reach it.
     */
    Document document;
    private HashMap<String, HashMap> zosServiceConfigMap = new HashMap();
    /**
     * Filled together with the reverse map below: an element with SERVICE_NAME "mail" and
     * DEFAULT_ORDER "3" yields "mail" to 3 here and 3 to "mail" there.
     */
    private HashMap<String, Integer> serviceNameVsServiceIdMap = new HashMap();
    private HashMap<Integer, String> serviceIdVsServiceNameMap = new HashMap();
    private HashMap<String, String> serviceNameVsOldSearcherClassMap = new HashMap();
    private HashMap<String, String> serviceNameVsSearcherClassMap = new HashMap();
    private HashMap<String, String> serviceNameVsAdvanceSearchClassMap = new HashMap();
    private HashMap<String, String> serviceNameVsQueryEngineClassMap = new HashMap();
    private HashMap<String, String> serviceNameVsTransformerClassMap = new HashMap();
    private HashMap<String, String> serviceNameVsWidgetClassMap = new HashMap();
    private HashMap<String, String> serviceNameVsCalloutClassMap = new HashMap();
    private HashMap<String, String> serviceVsSearchConfigValidatorClass =new HashMap();
    /**
     * Holds only services whose DEFAULT_WEIGHTAGE is above zero, so a service absent here was
     * configured with 0 or less.
     */
    private HashMap<String, Integer> serviceNameVsDefaultWeightMap = new HashMap();
    /**
     * These three are keyed by the DEFAULT_ORDER id, not by service name like the class-name maps
     * above.
     */
    private HashMap<Integer, String> serviceIdVsCalendarSearcherNameMap = new HashMap();
    private HashMap<Integer, String> serviceIdVsCalendarNLPAccountMetaNameMap = new HashMap();
    private HashMap<Integer, String> serviceIdVsCalendarCalloutNameMap = new HashMap();
        
    /**
     * Static: every scanner instance appends to the same list and nothing here clears it, so
     * scanning twice lists a service twice.
     */
    private static ArrayList<String> sortEnabledServiceList = new ArrayList();
    private static ArrayList<String> accountBasedServiceList = new ArrayList();
    private static ArrayList<String> widgetServiceList = new ArrayList();

    public ZOSServiceConfigScanner(Document document) {
        this.document = document;
    }

    /**
     * Fills the tables only when the root element is named ZOSServicesConfEntry; with any other
     * root it returns at once and every table stays as it was. A NumberFormatException from a bad
     * numeric attribute propagates out, leaving the tables filled up to the failing element.
     */
    public HashMap visitDocument() {
        Element zosServicesConfEntryElement;
        zosServicesConfEntryElement = document.getDocumentElement();
        if (zosServicesConfEntryElement != null && zosServicesConfEntryElement.getTagName().equals("ZOSServicesConfEntry")) {
            visitElement_ZOSServiceConfig(zosServicesConfEntryElement);
        }
        return zosServiceConfigMap;
    }

    /**
     * Like every getter below, returns the field itself, so a caller's changes reach the scanner
     * and a later scan's additions reach the caller.
     */
    public HashMap getServiceNameVsServiceIdMap(){
        return serviceNameVsServiceIdMap;
    }
    
    public HashMap getServiceIdVsServiceNameMap(){
        return serviceIdVsServiceNameMap;
    }

    public HashMap getServiceVsOldSearcherClassNameMap(){
        return serviceNameVsOldSearcherClassMap;
    }

    public HashMap getServiceNameVsQueryEngineClassMap() {
		return serviceNameVsQueryEngineClassMap;
	}
    
    public HashMap getServiceNameVsSearcherClassMap() {
        return serviceNameVsSearcherClassMap;
    }
    
    public HashMap getServiceNameVsAdvanceSearchClassMap() {
        return serviceNameVsAdvanceSearchClassMap;
    }

    public HashMap getServiceNameVsTransformerClassMap(){
        return serviceNameVsTransformerClassMap;
    }    

    public HashMap getServiceVsWidgetClassNameMap(){
        return serviceNameVsWidgetClassMap;
    }

    public HashMap getServiceVsCalloutClassNameMap(){
        return serviceNameVsCalloutClassMap;
    }
    
    public HashMap getServiceVsDefaultWeightMap(){
        return serviceNameVsDefaultWeightMap;
    }

    public ArrayList getSortEnabledServiceList(){
        return sortEnabledServiceList;
    }

    public ArrayList getAccountBasedServiceList(){
        return accountBasedServiceList;
    }

    public ArrayList getWidgetServiceList(){
        return widgetServiceList;
    }

    public HashMap getServiceIdVsCalendarSSearcherNameMap(){
        return serviceIdVsCalendarSearcherNameMap;
    }

    public HashMap getServiceIdVsCalendarNLPAccountMetaMap(){
        return serviceIdVsCalendarNLPAccountMetaNameMap;
    }

    public HashMap getServiceIdVsCalendarCalloutNameMap(){
        return serviceIdVsCalendarCalloutNameMap;
    }

    public HashMap getServiceVsSearchConfigValidatorClass(){
        return serviceVsSearchConfigValidatorClass;
    }

    /**
     * Uses getChildNodes only, so it never descends below the root's children and a
     * ZOSServicesConf nested deeper is not seen.
     */
    void visitElement_ZOSServiceConfig(Element element) {

        Element childElement;
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            switch (node.getNodeType()) {
                // Text, comment and other non-element nodes, such as whitespace between tags,
                // match no case and are passed over.
                case Node.ELEMENT_NODE:
                    childElement = (Element) node;
                    // Children with any other tag name are skipped without error.
                    if (childElement.getTagName().equals("ZOSServicesConf")) {
                        String serviceName = childElement.getAttribute("SERVICE_NAME");
                        String defaultOrder = childElement.getAttribute("DEFAULT_ORDER");
                        String oldSearcherClassName = childElement.getAttribute("OLD_SEARCH_CLASS_NAME");
                        String searchClassName = childElement.getAttribute("SEARCH_CLASS_NAME");
                        String advanceSearchClassName = childElement.getAttribute("ADVANCE_SEARCH_CLASS_NAME");
                        String queryEngineClassName   = childElement.getAttribute("QUERY_ENGINE_CLASS_NAME");
                        String transformerClassName = childElement.getAttribute("TRANSFORMER_CLASS_NAME");
                        String widgetClassName = childElement.getAttribute("WIDGET_CLASS_NAME");
                        String calloutClassName = childElement.getAttribute("CALLOUT_CLASS_NAME");
                        String searchConfigValidatorClass =  childElement.getAttribute("SEARCH_CONFIG_VALIDATOR_CLASS");
                        // Boolean.parseBoolean is true only for "true" in any letter case; "yes",
                        // "1" or any other value gives false.
                        boolean sortEnabled  = Boolean.parseBoolean(childElement.getAttribute("SORT_ENABLED_SERVICES"));
                        boolean accountEnabled  = Boolean.parseBoolean(childElement.getAttribute("ACCOUNT_ENABLED_SERVICES"));
                        boolean widgetServices = Boolean.parseBoolean(childElement.getAttribute("WIDGET_SERVICES"));
                        // This and DEFAULT_ORDER, parsed at the first put below, must both be
                        // integers; either failing throws before this element writes to any map.
                        int defaultWeight = Integer.parseInt(childElement.getAttribute("DEFAULT_WEIGHTAGE"));
                        String CalendarSearcherClassName = childElement.getAttribute("CALENDAR_SEARCH_CLASS_NAME");
                        String CalendarNLPAccountMetaClassName =  childElement.getAttribute("CALENDAR_NLP_SEARCH_ACCOUNTMETA");
                        String CalendarCalloutClassName =  childElement.getAttribute("CALENDAR_CALLOUT_CLASS_NAME");
                        // A repeated SERVICE_NAME overwrites its earlier entry in each name-keyed
                        // map, and a repeated DEFAULT_ORDER overwrites the id-keyed entries, so
                        // the last element wins in each map.
                        serviceNameVsServiceIdMap.put(serviceName, Integer.parseInt(defaultOrder));
                        serviceIdVsServiceNameMap.put(Integer.parseInt(defaultOrder), serviceName);
                        serviceNameVsOldSearcherClassMap.put(serviceName, oldSearcherClassName);
                        serviceNameVsSearcherClassMap.put(serviceName, searchClassName);
                        serviceNameVsAdvanceSearchClassMap.put(serviceName, advanceSearchClassName);
                        serviceNameVsQueryEngineClassMap.put(serviceName, queryEngineClassName);
                        serviceNameVsTransformerClassMap.put(serviceName, transformerClassName);
                        serviceNameVsWidgetClassMap.put(serviceName,widgetClassName);
                        serviceNameVsCalloutClassMap.put(serviceName,calloutClassName);
                        serviceVsSearchConfigValidatorClass.put(serviceName, searchConfigValidatorClass);
                        if(CalendarSearcherClassName!= null) {
                            serviceIdVsCalendarSearcherNameMap.put(Integer.parseInt(defaultOrder),CalendarSearcherClassName);
                        }
                        if(CalendarNLPAccountMetaClassName != null) {
                            serviceIdVsCalendarNLPAccountMetaNameMap.put(Integer.parseInt(defaultOrder),CalendarNLPAccountMetaClassName);
                        }
                        if(CalendarCalloutClassName!= null) {
                            serviceIdVsCalendarCalloutNameMap.put(Integer.parseInt(defaultOrder), CalendarCalloutClassName);
                        }
                        if (defaultWeight > 0) {
                            serviceNameVsDefaultWeightMap.put(serviceName, defaultWeight);
                        }
                        // The lists, unlike the maps, are appended without a duplicate check, so a
                        // repeated service name appears once per occurrence.
                        if(sortEnabled) {
                            sortEnabledServiceList.add(serviceName);
                        }
                        if(accountEnabled) {
                            accountBasedServiceList.add(serviceName);
                        }
                        if(widgetServices) {
                            widgetServiceList.add(serviceName);
                        }
                    }
                    break;
            }
        }
    }
}
