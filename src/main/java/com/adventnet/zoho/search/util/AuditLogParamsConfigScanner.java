/*
 * Walks a parsed audit-log configuration DOM and builds, for each action name, its display name,
 * operation type, directParams and metaParams value lists, plus one JSONObject combining them.
 * visitDocument accepts only a "logs" root. It then descends into AuditLogConfig elements whose
 * log_type is "admin", then into each ActionConfig, its Config groups and their PROP_VAL values.
 * The getters return the scanner's own collections, so they hold data only after visitDocument has
 * run.
 */
package com.adventnet.zoho.search.util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AuditLogParamsConfigScanner {

	Document document;
	
	private HashMap<String, String> actionNameVsDisplayNameMap = new HashMap<String, String>();
	
	private HashMap<String, String> actionNameVsOperationMap = new HashMap<String, String>();
	
	private HashMap<String, ArrayList<String>> actionNameVsDirectParamsMap = new HashMap<String, ArrayList<String>>();
	
	private HashMap<String, ArrayList<String>> actionNameVsMetaParamsMap = new HashMap<String, ArrayList<String>>();
	
	private HashMap<String, JSONObject> logsConfigParamsMap = new HashMap<String, JSONObject>();

	private ArrayList<String> actionNames = new ArrayList<String>();
	
	
    public AuditLogParamsConfigScanner(Document document) {
        this.document = document;
    } 
    
    public HashMap visitDocument() {
    	HashMap resp = new HashMap();
        Element element = document.getDocumentElement();
        // For any other root, the new empty map is returned instead of the field.
        if (element != null && element.getTagName().equals("logs")) {
        	visitElement_AuditLogsConfig(element);
            resp = logsConfigParamsMap;
        }
        return resp;
    }
	
    void visitElement_AuditLogsConfig(Element element) {
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    handleAuditLogConfigElement((Element) node);
            }
            
        }
    }
    
    private void handleAuditLogConfigElement(Element node) {
    	Element nodeElement = node;
        if (nodeElement.getTagName().equals("AuditLogConfig")) {
        	String logType = nodeElement.getAttribute("log_type");
        	// AuditLogConfig elements with any other log_type are skipped entirely, including
        	// those with no log_type attribute, whose value reads as an empty string.
        	if(logType.equals("admin")) {
        		visitElement_AuditLogActionConfig(nodeElement);
        	}
        }
    }
    
    
    void visitElement_AuditLogActionConfig(Element element) {
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                	Element nodeElement = (Element) node;
                    if (nodeElement.getTagName().equals("ActionConfig")) {
                    	String actionName = nodeElement.getAttribute("action_name");
                    	String displayName = nodeElement.getAttribute("display_name");
                    	String operation = nodeElement.getAttribute("operation_type");
                    	actionNameVsDisplayNameMap.put(actionName, displayName);
                    	actionNameVsOperationMap.put(actionName, operation);
                    	// Names are appended even when repeated, so a duplicate action_name
                    	// appears twice in the list while the maps keep the later values.
                    	actionNames.add(actionName);
                    	// The child groups are read before the JSONObject is built so that it
                    	// includes their lists. If a repeated action lacks a group, the list
                    	// stored by its earlier ActionConfig is used instead.
                    	visitElement_ActionConfig(nodeElement, actionName);

                    	JSONObject actionVsDetails = new JSONObject();
                    	actionVsDetails.put("displayName", actionNameVsDisplayNameMap.get(actionName));
                    	actionVsDetails.put("directParams", actionNameVsDirectParamsMap.get(actionName));
                    	actionVsDetails.put("metaParams", actionNameVsMetaParamsMap.get(actionName));
                    	actionVsDetails.put("operationType", actionNameVsOperationMap.get(actionName));
                    	logsConfigParamsMap.put(actionName, actionVsDetails);
                    }
            }
            
        }
    }
    
    
    void visitElement_ActionConfig(Element element, String actionName) {
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
        	// A fresh list for each child node gives every Config group its own list, so
        	// directParams and metaParams never share entries.
        	ArrayList<String> listPropertyList = new ArrayList<String>();
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                	Element nodeElement = (Element) node;
                    if (nodeElement.getTagName().equals("Config")) {
                    	String propName = nodeElement.getAttribute("PROP_NAME");
                    	visitElement_GroupParamsConfig(nodeElement, listPropertyList, propName, actionName);
                    }
            }
            
        }
    }
    
    
    private void visitElement_GroupParamsConfig(Element element, ArrayList<String> listPropertyList, String propName, String actionName) {
    	NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    handlePropValAttributeOfElement(listPropertyList, (Element) node);
            }
        }
        // Only these two group names are stored. A Config with any other PROP_NAME collects values
        // that are then dropped, and a later group with the same name replaces the earlier list.
        if(propName.equals("directParams")) {
            actionNameVsDirectParamsMap.put(actionName, listPropertyList);
        } else if(propName.equals("metaParams")) {
            actionNameVsMetaParamsMap.put(actionName, listPropertyList);
        }
    }
    

    private static void handlePropValAttributeOfElement(ArrayList<String> listPropertyList, Element node) {
        Element nodeElement = node;
        boolean elementHasAttr = nodeElement.hasAttribute("value");
        // Both the PROP_VAL tag and a value attribute are required. For a PROP_VAL whose value
        // attribute is empty, hasAttribute is still true, so an empty string is added.
        if (nodeElement.getTagName().equals("PROP_VAL") && elementHasAttr) {
			String value = nodeElement.getAttribute("value");
			listPropertyList.add(value);
        }
    }

	public HashMap getActionNameVsDirectParams() {
    	return actionNameVsDirectParamsMap;
    }
	
	public HashMap getActionNameVsMetaParams() {
    	return actionNameVsMetaParamsMap;
    }
	
	public HashMap getActionNameVsOperationType() {
    	return actionNameVsOperationMap;
    }
	
	public ArrayList<String> getAuditLogEnabledActions() {
    	return actionNames;
    }
    
}
