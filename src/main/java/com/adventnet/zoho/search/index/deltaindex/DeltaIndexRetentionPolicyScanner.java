/*
 * Loads delta-index retention policies from an XML DOM into two maps that the caller supplies and
 * owns. The first map holds each policy ID's ordered condition TYPE/VALUE pairs, and the second
 * holds each policy's description. validateAndVisitDocument first validates the policies file on
 * disk, not the Document passed in. It then walks RetentionPolicies, RetentionPolicy, and
 * Description/Condition elements and fills both maps in place. If a bad condition stops the walk,
 * the maps keep whatever was added before it.
 */
package com.adventnet.zoho.search.index.deltaindex;

import com.adventnet.zoho.search.util.ServerUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DeltaIndexRetentionPolicyScanner {
	/**
	 * Keyed by policy ID; each inner map keeps its conditions in document order.
	 */
	Map<Integer, LinkedHashMap<String, String>> retentionPolicyIdVsConditionsMap;
	Map<Integer, String> retentionPolicyIdVsDescriptionMap;
	Document document;

	private static final String RETENTION_POLICIES_TAG = "RetentionPolicies";
	private static final String RETENTION_POLICY_TAG = "RetentionPolicy";
	private static final String DESCRIPTION_TAG = "Description";
	private static final String CONDITION_TAG = "Condition";
	private static final String ID_ATTRIBUTE = "ID";
	private static final String TYPE_ATTRIBUTE = "TYPE";
	private static final String VALUE_ATTRIBUTE = "VALUE";

	/**
	 * The maps are stored by reference and filled in place, so the caller reads the results from
	 * its own references.
	 */
	public DeltaIndexRetentionPolicyScanner(Map<Integer, LinkedHashMap<String, String>> retentionPolicyIdVsConditionsMap, Map<Integer, String> retentionPolicyIdVsDescriptionMap, Document document) {
		this.retentionPolicyIdVsConditionsMap = retentionPolicyIdVsConditionsMap;
		this.retentionPolicyIdVsDescriptionMap = retentionPolicyIdVsDescriptionMap;
		this.document = document;
	}

	public void validateAndVisitDocument() throws Exception {
		try {
			// Calling newSchema() with no arguments gives a schema that validates using the
			// location hints declared inside the XML file itself.
			SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			Schema schema = factory.newSchema();
			Validator validator = schema.newValidator();
			String serverHome = ServerUtil.getServerHomeURL();
			// The path is resolved as a child of the server home directory.
			validator.validate(new StreamSource(new File(serverHome, File.separator + DeltaServiceConstants.DELTA_INDEX_RETENTION_POLICIES_PATH)));
		} catch (Exception ex) {
			throw new Exception("Exception while validating " + DeltaServiceConstants.DELTA_INDEX_RETENTION_POLICIES_PATH + " ex :: " + ex.getMessage(), ex);
		}
		// If the root element is not RetentionPolicies, nothing is read and no error is raised.
		Element element = document.getDocumentElement();
		if (element != null) {
			if (element.getTagName().equals(RETENTION_POLICIES_TAG)) {
				visitElement_RetentionPolicies(element);
			}
		}
	}

	/**
	 * Only direct element children named RetentionPolicy are visited; text and whitespace nodes
	 * are skipped.
	 */
	private void visitElement_RetentionPolicies(Element element) throws Exception {
		NodeList nl = element.getChildNodes();
		Element child = null;
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equals(RETENTION_POLICY_TAG)) {
					child = (Element) node;
					visitElement_RetentionPolicy(child);
				}
			}
		}
	}

	private void visitElement_RetentionPolicy(Element element) throws Exception {
		// A missing or non-numeric ID attribute makes parseInt throw NumberFormatException, which
		// aborts the whole walk.
		int retentionPolicyId = Integer.parseInt(element.getAttribute(ID_ATTRIBUTE));
		NodeList nl = element.getChildNodes();
		Element child = null;
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				child = (Element) node;
				if (child.getTagName().equals(DESCRIPTION_TAG)) {
					visitElement_Description(retentionPolicyId, child);
				}
				if (child.getTagName().equals(CONDITION_TAG)) {
					visitElement_Condition(retentionPolicyId, child);
				}
			}
		}
	}

	/**
	 * An empty description leaves any earlier entry in place, while a later non-empty description
	 * for the same ID replaces it.
	 */
	private void visitElement_Description(int retentionPolicyId, Element child) {
		String description = child.getTextContent();
		if (description != null && !description.isEmpty()) {
			retentionPolicyIdVsDescriptionMap.put(retentionPolicyId, description);
		}
	}

	private void visitElement_Condition(int retentionPolicyId, Element child) throws Exception {
		String type = child.getAttribute(TYPE_ATTRIBUTE);
		String value = child.getAttribute(VALUE_ATTRIBUTE);
		// A repeated TYPE replaces the earlier value but keeps its original position, so VALUE 30
		// followed by VALUE 60 for one TYPE leaves just 60. An empty or missing attribute throws
		// instead.
		if (!type.isEmpty() && !value.isEmpty()) {
			retentionPolicyIdVsConditionsMap.computeIfAbsent(retentionPolicyId, k -> new LinkedHashMap<>()).put(type, value);
		} else {
			throw new Exception("Invalid type/value is empty for policy: " + retentionPolicyId + " type: " + type + " value: " + value);
		}
	}
}
