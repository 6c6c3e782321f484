/*
 * Collects field names for one module from a service field-type XML document. visitDocument checks
 * that the root element is DefaultServiceEntry and finds every Module element whose ID equals the
 * given module id. Within each such module it adds the FIELD_NAME of each DefaultFieldType whose
 * ALL_FIELDS attribute is "true" in any case.
 */
package com.adventnet.zoho.search.reranker;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServiceFieldListScanner {
	
	private Document document;
	private String moduleId;
	/**
	 * Kept across calls, so each further visitDocument call appends the matching names again.
	 */
	private ArrayList<String> fieldNames = new ArrayList<>();
	
	public ServiceFieldListScanner(Document document, String moduleId) {
		
		this.document = document;
		this.moduleId = moduleId;
	}
	
	public ArrayList<String> visitDocument() {
		
		Element rootElement = document.getDocumentElement();
		
		// Any other root tag yields an empty list.
		if (rootElement != null && rootElement.getTagName().equals("DefaultServiceEntry")) {
            visitElement_DefaultServiceEntry(rootElement);
        }
		
		return fieldNames;
	}
	
	private void visitElement_DefaultServiceEntry(Element element) {
		
		// getElementsByTagName matches Module elements at any depth, not only direct children;
		// moduleId must be non-null or the comparison throws.
		NodeList modules = element.getElementsByTagName("Module");
		for (int i = 0; i < (modules.getLength()); i++) {
            Node moduleNode = modules.item(i);
            Element moduleElement = ((Element) (moduleNode));
            String moduleId = moduleElement.getAttribute("ID");
            if(this.moduleId.equals(moduleId)) {
            	visitElement_Module(moduleElement);
            }
        }
	}
	
	private void visitElement_Module(Element moduleElement) {
		
		// If several modules match, each module's fields are added in document order.
		NodeList fieldNodes = moduleElement.getElementsByTagName("DefaultFieldType");
		for (int i = 0; i < (fieldNodes.getLength()); i++) {
            Node fieldNode = fieldNodes.item(i);
            Element fieldElement = ((Element) (fieldNode));
            String fieldName = fieldElement.getAttribute("FIELD_NAME");
            String allFields =  fieldElement.getAttribute("ALL_FIELDS");
            if(allFields != null && "true".equalsIgnoreCase(allFields)) {
            	if(fieldName != null && !fieldName.isEmpty()) {
            		fieldNames.add(fieldName);
            	}
            }
        }
	}
}
