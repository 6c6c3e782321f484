/*
 * Turns a parsed apps-definition DOM into a JSONArray with one object per apps-detail element,
 * using the key aN for app_name, aURL for app_url and dN for display_name. visitDocument walks the
 * "apps-defn" root, then its "apps" children, then their "apps-detail" children. All of them
 * append to the one array field that getAppsInfo also returns.
 */
package com.adventnet.zoho.search.util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AppsNameDefnScanner {
	Document document;
	private JSONArray appNameVsInfoArr = new JSONArray();

    public AppsNameDefnScanner(Document document) {
        this.document = document;
    }
	
    public JSONArray visitDocument() throws Exception {
        Element element = document.getDocumentElement();
        // Any other root tag skips parsing and returns the array as it already stands, which is
        // empty on a first call.
        if (element != null && element.getTagName().equals("apps-defn")) {
            visitElement_apps_defn(element);
        }
        return appNameVsInfoArr;
    }
    
    public JSONArray getAppsInfo(){
    	return appNameVsInfoArr;
    }
    
    void visitElement_apps_defn(Element element) throws Exception {
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element nodeElement = (Element) node;
                    if (nodeElement.getTagName().equals("apps")) {
                        // visitElement_apps appends to the same field and returns it, so several
                        // apps elements add up rather than replace one another, and a second
                        // visitDocument call appends duplicates.
                        appNameVsInfoArr = visitElement_apps(nodeElement);
                    }
                    break;
            }
        }
    }

    private JSONArray visitElement_apps(Element element) throws Exception {
        String app_name = null;
        String app_url = null;
        String display_name = null;
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element nodeElement = (Element) node;
                    if (nodeElement.getTagName().equals("apps-detail")) {
                    	// getAttribute gives an empty string for a missing attribute, so absent
                    	// values appear as "" rather than null.
                    	app_name  = nodeElement.getAttribute("app_name");
                    	app_url = nodeElement.getAttribute("app_url");
                    	display_name =  nodeElement.getAttribute("display_name");
                    	JSONObject appInfoObj = new JSONObject();
                    	appInfoObj.put("aURL", app_url);
                    	appInfoObj.put("aN", app_name);
                    	appInfoObj.put("dN", display_name);

                        appNameVsInfoArr.put(appInfoObj);
                    }
                    break;
            }
        }
        return appNameVsInfoArr;
    }
}
