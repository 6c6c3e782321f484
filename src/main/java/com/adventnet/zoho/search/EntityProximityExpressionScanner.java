/*
 * Reads a DOM document whose root is EntityProximityExpressionEntry into a map keyed by service
 * name. For each direct child service element, it builds an EntityProximityExpressionParams from
 * the moduleId and boostValue attributes of the module elements and from the service's own
 * boostValue. Results build up in serviceVsAttributeMap, so visiting the document more than once
 * adds to or overwrites earlier entries.
 */
package com.adventnet.zoho.search;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EntityProximityExpressionScanner {

	  Document document;
	  HashMap<String, EntityProximityExpressionParams> serviceVsAttributeMap = new HashMap<String, EntityProximityExpressionParams>();

	  public EntityProximityExpressionScanner(Document document) {
	    this.document = document;
	  }

	  public  HashMap<String, EntityProximityExpressionParams> visitDocument() {
	    Element e = document.getDocumentElement();
	    if (e != null ) {
	      // A root element with any other tag leaves the map empty.
	      if (e.getTagName().equals("EntityProximityExpressionEntry")) visitElement_ProximityExpressionEntry(e);
	    }
	    return serviceVsAttributeMap;
	  }

	  public  void visitElement_ProximityExpressionEntry(Element e) {
	    int i; Node n; Element el;
	    NodeList nl = e.getChildNodes();
	    // Only direct children are examined; text and whitespace nodes are skipped by the
	    // node-type switch.
	    for (i=0; i<nl.getLength(); i++) {
	      n = nl.item(i);
	      switch (n.getNodeType()) {
	      case Node.ELEMENT_NODE:
	        el = ((Element)n);
	        if (el.getTagName().equals("service")) visitElement_Service(el);
	        break;
	      }
	    }
	  }

	  public void visitElement_Service(Element e) {

		    HashMap<String, String> attributeMap = new HashMap<String, String>();
		    // getElementsByTagName finds module elements at any depth under the service, not only
		    // direct children.
		    NodeList entryList = e.getElementsByTagName("module");
		    for (int i = 0; i < entryList.getLength(); i++) {
		    	org.w3c.dom.Node node = entryList.item(i);
				if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
					org.w3c.dom.Element moduleElement = (org.w3c.dom.Element) node;
					NamedNodeMap attrMap = moduleElement.getAttributes();
					// Each module needs both attributes, since getNamedItem returns null for a
					// missing one and getNodeValue then throws; a repeated moduleId keeps the last
					// value.
					attributeMap.put(attrMap.getNamedItem("moduleId").getNodeValue(),attrMap.getNamedItem("boostValue").getNodeValue());
				}
    		} //moduleId vs boost value

		    // A missing or non-numeric boostValue makes Double.parseDouble throw
		    // NumberFormatException.
		    EntityProximityExpressionParams entityProximityExpressionParams = new EntityProximityExpressionParams(attributeMap,Double.parseDouble(e.getAttribute("boostValue")));
		    // A second service with the same name replaces the earlier entry.
		    serviceVsAttributeMap.put(e.getAttribute("name"), entityProximityExpressionParams);// service vs (moduleVsBoostValue and boostVal)
		    }
}
