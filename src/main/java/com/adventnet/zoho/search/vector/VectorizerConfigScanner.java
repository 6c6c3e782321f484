/*
 * Walks a DOM document whose root is VectorizerConfigEntry and fills lookup maps keyed by service
 * name or by "service_module". visitDocument descends Service, then Module, VectorField and
 * Chunker elements. Each visitor reads its attributes first and then its child elements, writing
 * into the shared maps. The getters hand back these same maps, so they hold results only after
 * visitDocument has run.
 */
package com.adventnet.zoho.search.vector;

import com.adventnet.zoho.search.chunker.ChunkerConfig;
import com.adventnet.zoho.search.chunker.ChunkerType;

import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VectorizerConfigScanner
{
	/**
	 * Outer key is service + "_" + module ID, inner key is the VectorField NAME; e.g. service
	 * "crm", module "5", field "body" lands at "crm_5" then "body". A Module without ID gives a
	 * key ending in "_null".
	 */
	private HashMap<String, HashMap<String, VectorizerConfig>> serviceModuleVsVectorizerConfigMap;
	/**
	 * Holds every service that has at least one Chunker under any of its VectorField or
	 * DefaultVectorizerModel elements.
	 */
	private HashSet<String> chunkingEnabledServices;
	/**
	 * Key is the service name for a service-level policy, or service_module for a module-level
	 * one.
	 */
	private HashMap<String, Integer> serviceModuleVsDefaultRetentionPolicyID;
	/**
	 * One default per service; a later DefaultVectorizerModel in the same service replaces the
	 * earlier one.
	 */
	private HashMap<String, VectorizerConfig> serviceVsDefaultVectorizerConfigMap;
	/**
	 * Key is the service name for a service-level TimeField, or service_module for one inside a
	 * Module; a later TimeField for the same key replaces the earlier one.
	 */
	private HashMap<String, String> serviceModuleVsTimeFieldMap;
	private HashSet<String> vectorFileIdServices;
	/**
	 * Collects each Module ID per service, including modules that have no VectorField.
	 */
	private HashMap<String, HashSet<String>> serviceVsVectorInvolvedModules;

	Document document;

	public VectorizerConfigScanner(Document document)
	{
		this.serviceModuleVsVectorizerConfigMap = new HashMap<String, HashMap<String, VectorizerConfig>>();
		this.chunkingEnabledServices = new HashSet<>();
		this.serviceModuleVsDefaultRetentionPolicyID = new HashMap<>();
		this.serviceVsDefaultVectorizerConfigMap = new HashMap<>();
		this.serviceModuleVsTimeFieldMap = new HashMap<String, String>();
		this.vectorFileIdServices = new HashSet<>();
		this.serviceVsVectorInvolvedModules = new HashMap<>();
		this.document = document;
	}

	/**
	 * Any root tag other than exactly VectorizerConfigEntry leaves all maps empty without error.
	 */
	public void visitDocument()
	{
		Element element = document.getDocumentElement();
		if (element != null)
		{
			if (element.getTagName().equals("VectorizerConfigEntry"))
			{
				visitElement_VectorizerConfigEntry(element);
			}
		}
	}

	/**
	 * Getters return the internal maps themselves, so changes a caller makes are seen by every
	 * other caller.
	 */
	public HashMap<String, Integer> getServiceModuleVsDefaultRetentionPolicyID()
	{
		return serviceModuleVsDefaultRetentionPolicyID;
	}

	public HashMap<String, HashMap<String, VectorizerConfig>> getServiceModuleVsVectorFieldConfigMap()
	{
		return serviceModuleVsVectorizerConfigMap;
	}

	public HashMap<String, VectorizerConfig> getServiceVsDefaultVectorizerConfigMap() {
		return serviceVsDefaultVectorizerConfigMap;
	}

	public HashSet<String> getVectorFileIdServices()
	{
		return vectorFileIdServices;
	}

	public HashSet<String> getChunkingEnabledServices() {
		return chunkingEnabledServices;
	}

	public HashMap<String, String> getServiceModuleVsTimeFieldMap() {
		return this.serviceModuleVsTimeFieldMap;
	}

	public HashMap<String, HashSet<String>> getServiceVsVectorInvolvedModules() {
		return this.serviceVsVectorInvolvedModules;
	}

	/**
	 * Only direct child elements named Service are visited; text, comment and other-named nodes
	 * are skipped.
	 */
	void visitElement_VectorizerConfigEntry(Element element)
	{
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			switch (node.getNodeType())
			{
				case Node.ELEMENT_NODE:
					Element nodeElement = (Element) node;
					if (nodeElement.getTagName().equals("Service"))
					{
						visitElement_Service(nodeElement);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Attributes are read before the children because every child visitor needs serviceName;
	 * without a NAME it stays null and all keys built from it use null.
	 */
	void visitElement_Service(Element element)
	{
		String serviceName = null;
		boolean isVectorFileIdService = false;
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Attr attr = (Attr) attrs.item(i);
			if (attr.getName().equals("NAME"))
			{
				serviceName = attr.getValue();
			}
			if (attr.getName().equals("FILE_ID_SERVICE"))
			{
				isVectorFileIdService = Boolean.parseBoolean(attr.getValue());
			}
		}
		// Only a value equal to "true", ignoring case, sets the flag; a missing or other value
		// leaves the service out.
		if (isVectorFileIdService) {
			vectorFileIdServices.add(serviceName);
		}
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			switch (node.getNodeType())
			{
				case Node.ELEMENT_NODE:
					Element nodeElement = (Element) node;
					if (nodeElement.getTagName().equals("Module"))
					{
						visitElement_Module(serviceName, nodeElement);
					}
					// A service-level TimeField passes a null module ID, so its key is the bare
					// service name.
					if(nodeElement.getTagName().equals("TimeField")) {
						visitElement_TimeField(nodeElement, serviceName, null);
					}
					// VectorField elements directly under Service are not read here; they count
					// only inside a Module.
					if (nodeElement.getTagName().equals("DefaultRetentionPolicy"))
					{
						visitElement_DefaultRetentionPolicy(serviceName, nodeElement);
					}
					else if (nodeElement.getTagName().equals("DefaultVectorizerModel")) {
						visitElement_DefaultVectorizer(serviceName, nodeElement);
					}
					break;
				default:
					break;
			}
		}
	}

	void visitElement_Module(String serviceName, Element element)
	{
		String moduleId = null;
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Attr attr = (Attr) attrs.item(i);
			if (attr.getName().equals("ID"))
			{
				moduleId = attr.getValue();
				// The set for a service is created on its first Module and reused for later ones.
				serviceVsVectorInvolvedModules.computeIfAbsent(serviceName, k ->  new HashSet<>()).add(moduleId);
			}
		}
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			switch (node.getNodeType())
			{
				case Node.ELEMENT_NODE:
					Element nodeElement = (Element) node;
					if (nodeElement.getTagName().equals("VectorField"))
					{
						visitElement_VectorField(serviceName, moduleId, nodeElement);
					}
					if(nodeElement.getTagName().equals("TimeField")) {
						visitElement_TimeField(nodeElement, serviceName, moduleId);
					}
					if (nodeElement.getTagName().equals("DefaultRetentionPolicy"))
					{
						visitElement_DefaultRetentionPolicy(serviceName, moduleId, nodeElement);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * A TimeField with no NAME attribute stores null as the field name.
	 */
	void visitElement_TimeField(Element element, String serviceName, String moduleId) {
		String timeFieldName = null;
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Attr attr = (Attr) attrs.item(i);
			if (attr.getName().equals("NAME"))
			{
				timeFieldName = attr.getValue();
			}
		}
		// e.g. service "crm", module "5" gives key "crm_5"; with no module the key is just "crm".
		if(moduleId != null) {
			serviceModuleVsTimeFieldMap.put(serviceName + "_" + moduleId, timeFieldName);
		}else {
			serviceModuleVsTimeFieldMap.put(serviceName, timeFieldName);
		}
	}

	private void visitElement_DefaultRetentionPolicy(String serviceName, Element element)
	{
		visitElement_DefaultRetentionPolicy(serviceName, null, element);
	}

	/**
	 * The lambda runs only when the key is absent, so the first POLICY_ID seen for a key wins and
	 * later ones are not even parsed. A non-integer value in a parsed POLICY_ID throws
	 * NumberFormatException out of visitDocument.
	 */
	private void visitElement_DefaultRetentionPolicy(String serviceName, String moduleId, Element element)
	{
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Attr attr = (Attr) attrs.item(i);
			String key = moduleId != null ? serviceName + "_" + moduleId : serviceName;
			if (attr.getName().equals("POLICY_ID"))
			{
				serviceModuleVsDefaultRetentionPolicyID.computeIfAbsent(key, k -> Integer.parseInt(attr.getValue()));
			}
		}
	}

	void visitElement_VectorField(String serviceName, String moduleId, Element element)
	{
		// Attribute values are kept as raw strings; DIMENSION is not parsed into a number here.
		String fieldName = null, model = null, intrusction = null, dimension = null;
		ChunkerConfig chunkerConfig = null;
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Attr attr = (Attr) attrs.item(i);
			if (attr.getName().equals("NAME"))
			{
				fieldName = attr.getValue();
			}
			if (attr.getName().equals("MODEL"))
			{
				model = attr.getValue();
			}
			if (attr.getName().equals("INSTRUCTION"))
			{
				intrusction = attr.getValue();
			}
			if (attr.getName().equals("DIMENSION"))
			{
				dimension = attr.getValue();
			}
		}
		NodeList nodes = element.getChildNodes();
		HashMap<ChunkerType, ChunkerConfig> chunkerMap = new HashMap<ChunkerType, ChunkerConfig>();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			switch (node.getNodeType())
			{
				case Node.ELEMENT_NODE:
					Element nodeElement = (Element) node;
					if (nodeElement.getTagName().equals("Chunker"))
					{
						// The map is keyed by the chunker type derived from NAME, so a second
						// Chunker of the same type replaces the first. chunkerConfig keeps only
						// the last one, and after the loop it serves just as a flag that a Chunker
						// was found.
						chunkerConfig = visitElement_Chunker(nodeElement);
						chunkerMap.put(ChunkerType.getChunkerEnum(chunkerConfig.getName()), chunkerConfig);
					}
					break;
				default:
					break;
			}
		}
		// A second VectorField with the same NAME in the same service and module overwrites the
		// first.
		HashMap<String, VectorizerConfig> vectorFieldConfigMap = serviceModuleVsVectorizerConfigMap.computeIfAbsent(serviceName +"_"+ moduleId, k -> new HashMap<>());
		vectorFieldConfigMap.put(fieldName, new VectorizerConfig(model, intrusction, dimension, chunkerMap));
		// Chunking is recorded per service, not per module or field.
		if (chunkerConfig != null) {
			chunkingEnabledServices.add(serviceName);
		}
	}

	ChunkerConfig visitElement_Chunker(Element element)
	{
		// Numeric settings stay 0 when their attribute is absent; e.g. OUTPUT_CHUNK_LENGTH="512"
		// gives chunk length 512, while a non-integer value throws NumberFormatException.
		int chunkLength = 0, chunkCount = 0, inputContentLength = 0;
		ChunkerConfig chunkerConfig = new ChunkerConfig();
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Attr attr = (Attr) attrs.item(i);
			if (attr.getName().equals("NAME"))
			{
				chunkerConfig.setName(attr.getValue());
			}
			if (attr.getName().equals("OUTPUT_CHUNK_LENGTH"))
			{
				chunkLength = Integer.parseInt(attr.getValue());
				chunkerConfig.setChunkLength(chunkLength);
			}
			if (attr.getName().equals("OUTPUT_CHUNK_COUNT"))
			{
				chunkCount = Integer.parseInt(attr.getValue());
				chunkerConfig.setNoOfChunks(chunkCount);
			}
			if (attr.getName().equals("INPUT_CONTENT_LENGTH"))
			{
				inputContentLength = Integer.parseInt(attr.getValue());
				chunkerConfig.setInputContentLength(inputContentLength);
			}
		}
		return chunkerConfig;
	}

	/**
	 * Reads the same MODEL, INSTRUCTION and DIMENSION attributes and Chunker children as a
	 * VectorField, but stores the result per service with no field name.
	 */
	void visitElement_DefaultVectorizer(String serviceName, Element element) {
		String model = null, intrusction = null, dimension = null;
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Attr attr = (Attr) attrs.item(i);
			if (attr.getName().equals("MODEL"))
			{
				model = attr.getValue();
			}
			if (attr.getName().equals("INSTRUCTION"))
			{
				intrusction = attr.getValue();
			}
			if (attr.getName().equals("DIMENSION"))
			{
				dimension = attr.getValue();
			}
		}
		ChunkerConfig chunkerConfig = null;
		NodeList nodes = element.getChildNodes();
		HashMap<ChunkerType, ChunkerConfig> chunkerMap = new HashMap<ChunkerType, ChunkerConfig>();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			switch (node.getNodeType())
			{
				case Node.ELEMENT_NODE:
					Element nodeElement = (Element) node;
					if (nodeElement.getTagName().equals("Chunker"))
					{
						chunkerConfig = visitElement_Chunker(nodeElement);
						chunkerMap.put(ChunkerType.getChunkerEnum(chunkerConfig.getName()), chunkerConfig);
					}
					break;
				default:
					break;
			}
		}
		this.serviceVsDefaultVectorizerConfigMap.put(
				serviceName,
				new VectorizerConfig(model, intrusction, dimension, chunkerMap)
		);
		if (chunkerConfig != null) {
			chunkingEnabledServices.add(serviceName);

		}
	}
}
