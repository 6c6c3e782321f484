/*
 * Walks a parsed XML DOM whose root is AnalyticsQueryTableEntry and turns each AnalyticsQueryTable
 * child element into an AnalyticsQueryObject built from its attributes, keyed by
 * REPORTS_TABLE_NAME. Construct it with the document and call visitDocument;
 * getAllAnalyticsQueryObject then returns the filled map. The map is static, so results from every
 * instance build up in one shared map, and a later entry with the same report name replaces an
 * earlier one.
 */
package com.adventnet.zoho.search.analytics;

import java.util.HashMap;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parser for parsing the AnalyticsQueryTableConfig
 */
public class AnalyticsQueryTableConfig {
	/** The document element. */
	Document	document;
	/** Constructs an object the providing the document.
	 * @param document
	 */
	public  AnalyticsQueryTableConfig(Document document) {
		this.document = document;
	}
	
	/**
	 * Shared by all instances, and the getter returns this live map itself.
	 */
	static HashMap<String, AnalyticsQueryObject> reportsTableVsQueryObject = new HashMap<String, AnalyticsQueryObject>();
	
	public HashMap<String, AnalyticsQueryObject> getAllAnalyticsQueryObject(){
		return reportsTableVsQueryObject;
	}

public void visitDocument()
 {
    Element element = document.getDocumentElement();
    // A root with any other tag leaves the map unchanged and raises no error.
    if(element != null) if(element.getTagName().equals("AnalyticsQueryTableEntry")) visitElement_AnalyticsQueryTableEntry(element);
 }

void visitElement_AnalyticsQueryTableEntry(Element element)
 {
   Element nextChild;
   NodeList nodes =  element.getChildNodes();
   // Only direct children are visited. Text and comment nodes fall through the switch, and
   // elements with other tags are ignored.
   for(int i = 0; i < nodes.getLength(); i++)
   {
       Node node = nodes.item(i);
       switch(node.getNodeType())
      {
        case Node.ELEMENT_NODE:
            {
            nextChild = (Element) node ;
            if(nextChild.getTagName().equals("AnalyticsQueryTable")) visitElement_AnalyticsQueryTable(nextChild);
            } 
        break;
      }
    }
 }
        
void visitElement_AnalyticsQueryTable(Element element)
  {
    String query = null;
    boolean isEnabled = false;
    boolean isUserSpecific = false;
    boolean isPeriodic = false;
   	String templateTableName = null;
   	String reportsTableName = null;
   	String referenceTableName = null;
   	int dataRetainingPeriod = 0;
    AnalyticsQueryObject analyticsQueryObject = new AnalyticsQueryObject();
    NamedNodeMap attrs = element.getAttributes();
    // Attribute names must match exactly, including case. Unknown attributes are ignored, and
    // missing ones keep their defaults of null, false or 0.
    for(int i = 0; i <attrs.getLength(); i++)
    {
       Attr attr =(Attr)attrs.item(i);
       
       if(attr.getName().equals("QUERY_TEMPLATE"))
       {
         query = attr.getValue();
       }
       if(attr.getName().equals("IS_ENABLED"))
       {
         // parseBoolean gives true only for "true" in any letter case; any other text, such as
         // "yes", gives false.
         isEnabled = Boolean.parseBoolean(attr.getValue());
       }
       if(attr.getName().equals("IS_PERIODIC"))
       {
         isPeriodic = Boolean.parseBoolean(attr.getValue());
       }
       if(attr.getName().equals("TEMPLATE_TABLE"))
       {
         templateTableName = attr.getValue();
       }
       if(attr.getName().equals("IS_USER_SPECIFIC"))
       {
         isUserSpecific = Boolean.parseBoolean(attr.getValue());
       }
       if(attr.getName().equals("REPORTS_TABLE_NAME"))
       {
         reportsTableName = attr.getValue();
       }
       if(attr.getName().equals("DATA_RETAINING_PERIOD"))
       {
         // Non-numeric text throws NumberFormatException and stops the walk, while entries stored
         // before it stay in the map.
         dataRetainingPeriod = Integer.parseInt(attr.getValue());
       }
       if(attr.getName().equals("REFERENCE_TABLE"))
       {
           referenceTableName = attr.getValue();
       }
    }
    
    //Set the values to object for populating 
    analyticsQueryObject.setQuery(query);
    analyticsQueryObject.setEnabled(isEnabled);
    analyticsQueryObject.setPeriodic(isPeriodic);
    analyticsQueryObject.setUserSpecific(isUserSpecific);
    analyticsQueryObject.setReportsTableName(reportsTableName);
    analyticsQueryObject.setTemplateTableName(templateTableName);
    analyticsQueryObject.setReferenceTableName(referenceTableName);
    analyticsQueryObject.setDataRetainingPeriod(dataRetainingPeriod);
    // Without a REPORTS_TABLE_NAME attribute the key is null, which HashMap accepts as a key.
    reportsTableVsQueryObject.put(reportsTableName, analyticsQueryObject);
   }
}
