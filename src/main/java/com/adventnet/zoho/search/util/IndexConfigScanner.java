/*
 * Reads a DOM configuration document whose root is IndexHelperConfig and fills seven maps keyed by
 * service name, which callers read through the getters after calling visitDocument.
 * visitElement_IndexHelperConfig handles each ServiceConfig child: it records the flag attributes
 * with defaults, then calls visitElement_ServiceConfig. That method sorts each Config child into a
 * plain property value, a plugin-required property name, or nested PROP_VAL children handled by
 * visitElement_Config. The getters return the field maps themselves, so they stay empty until
 * visitDocument runs. A vector-involved, non-connector service whose summary file format code is
 * not "2" stops the walk with an exception.
 */
package com.adventnet.zoho.search.util;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IndexConfigScanner {

    Document document;

    public IndexConfigScanner(Document document) {
        this.document = document;
    }

    /**
     * Service name to the properties given directly by a PROP_VAL attribute on its Config
     * elements; this is the map visitDocument returns.
     */
    private HashMap<String, HashMap> indexHelperConfigMap = new HashMap<String, HashMap>();
    /**
     * Service name to its five flag strings from the ServiceConfig attributes, with defaults
     * filled in where an attribute is absent.
     */
    private HashMap<String, HashMap> serviceConfigMap = new HashMap<String, HashMap>();
    /**
     * Service name to property name to the key/value pairs from the nested PROP_VAL children of
     * that Config.
     */
    private HashMap<String, HashMap<String, HashMap<String, String>>> pairValuedIndexConfigMap = new HashMap<String, HashMap<String, HashMap<String, String>>>();
    /**
     * Service name to property name to the value-only PROP_VAL children, in document order.
     */
    private HashMap<String, HashMap<String, ArrayList<String>>> multiValuedIndexConfigMap = new HashMap<String, HashMap<String, ArrayList<String>>>();
    /**
     * Service name to the names of Config entries marked USE_PLUGIN_CLASS="true"; these get no
     * value here.
     */
    private HashMap<String, ArrayList<String>> pluginMap = new HashMap<String, ArrayList<String>>();
    /**
     * Key "serviceName_type" to every key from typed PROP_VAL children across all of that
     * service's Config elements; for example service "mail" with type "doc" gives key "mail_doc",
     * and repeated keys are kept as duplicates.
     */
    private HashMap<String, ArrayList> serviceNameTypeKeyVsSharedFieldsMap = new HashMap<String, ArrayList>();
    /**
     * Same "serviceName_type" key, but holding only the value of the last typed PROP_VAL seen,
     * because each put overwrites the previous one.
     */
    private HashMap<String, String> serviceNameTypeKeyVsSharedIndexesMap = new HashMap<String, String>();

    /**
     * Any other root tag, or no root, leaves every map empty and returns the empty map. Calling
     * this again on the same instance overwrites entries for services that appear again.
     */
    public HashMap visitDocument() throws VectorServiceMisConfigurationException {
        Element element = document.getDocumentElement();
        if (element != null) {
            if (element.getTagName().equals("IndexHelperConfig")) {
                visitElement_IndexHelperConfig(element);
            }
        }
        return indexHelperConfigMap;
    }

    public HashMap getHashMapConfiguration() {
        return pairValuedIndexConfigMap;
    }

    public HashMap getListConfiguration() {
        return multiValuedIndexConfigMap;
    }

    public HashMap getIndexHelperRequiredConfiguration() {
        return pluginMap;
    }

    public HashMap<String, ArrayList> getServiceNameTypeKeyVsSharedFieldsMap() {
        return serviceNameTypeKeyVsSharedFieldsMap;
    }

    public HashMap getServiceNameTypeKeyVsSharedIndexesMap() {
        return serviceNameTypeKeyVsSharedIndexesMap;
    }

    public HashMap getServiceConfiguration() {
        return serviceConfigMap;
    }

    void visitElement_IndexHelperConfig(Element element) throws VectorServiceMisConfigurationException {
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            // A fresh map is made for every child node, including text and comment nodes, but it
            // is stored only for ServiceConfig elements.
            HashMap<String, String> serviceConfigPropertiesMap = new HashMap<String, String>();
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element element1 = (Element) node;
                    if (element1.getTagName().equals("ServiceConfig")) {
                        String serviceName = element1.getAttribute("service_name");
                        // Defaults when an attribute is absent: connector "false", vector "false",
                        // process failed rows "true", failed event rows "false", parent as vector
                        // service "false". Values are kept verbatim, so "TRUE" is not treated as
                        // "true" in the check below.
                        String isConnector = "false";
                        if (element1.hasAttribute("is-connector")) {
                            isConnector = element1.getAttribute("is-connector");
                        }
                        String isVectorInvolved = "false";
                        if (element1.hasAttribute("is-vector-involved")) {
                            isVectorInvolved = element1.getAttribute("is-vector-involved");
                        }
                        String isProcessFailedRows = "true";
                        String isProcessFailedEventRows = "false";
                        String isParentAsVectorService = "false";
                        if (element1.hasAttribute("is-process-failed-rows")) {
                            isProcessFailedRows = element1.getAttribute("is-process-failed-rows");
                        }
                        if (element1.hasAttribute("is-process-failed-event-rows")) {
                            isProcessFailedEventRows = element1.getAttribute("is-process-failed-event-rows");
                        }
                        if (element1.hasAttribute("parent-as-vector-service")) {
                            isParentAsVectorService = element1.getAttribute("parent-as-vector-service");
                        }
                        serviceConfigPropertiesMap.put("is-connector", isConnector);
                        serviceConfigPropertiesMap.put("is-vector-involved", isVectorInvolved);
                        serviceConfigPropertiesMap.put("is-process-failed-rows", isProcessFailedRows);
                        serviceConfigPropertiesMap.put("is-process-failed-event-rows", isProcessFailedEventRows);
                        serviceConfigPropertiesMap.put("parent-as-vector-service", isParentAsVectorService);
                        serviceConfigMap.put(serviceName, serviceConfigPropertiesMap);
                        // This must run before the vector check, because that check reads the
                        // entry this call writes into indexHelperConfigMap.
                        visitElement_ServiceConfig(element1, serviceName);
                        if ((isVectorInvolved.equals("true")) && (isConnector.equals("false"))) {
                            HashMap<String, String> servicePropertiesMap = indexHelperConfigMap.get(serviceName);
                            // Prefixing "" turns a missing property into the string "null". That
                            // value fails the "2" comparison with the misconfiguration exception
                            // rather than causing a NullPointerException.
                            String summaryFileFormatCode = "" + servicePropertiesMap.get(SearchGridConstants.summaryFileFormatCode);
                            String fileParsingMode = "" + servicePropertiesMap.get(SearchGridConstants.fileParsingMode);

                            // Only the summary file format code decides the outcome;
                            // fileParsingMode appears only in the message.
                            if (!summaryFileFormatCode.equals("2")) {
                                throw new VectorServiceMisConfigurationException("Misconfiguration in vector service. Service name: " + serviceName + " , Current config: summaryFileFormatCode: " + summaryFileFormatCode + " fileParsingMode: " + fileParsingMode + " " + " Ideal config: summaryFileFormatCode: 2");
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Builds new maps on each call, so a repeated ServiceConfig with the same service name
     * replaces the earlier entries in indexHelperConfigMap and pluginMap.
     */
    void visitElement_ServiceConfig(Element element, String serviceName) {
        HashMap<String, String> servicePropertiesMap = new HashMap<String, String>();
        HashMap<String, ArrayList<String>> listPropertyMap = new HashMap<String, ArrayList<String>>();
        HashMap<String, HashMap<String, String>> hashmapPropertyMap = new HashMap<String, HashMap<String, String>>();
        ArrayList<String> indexHelperNeededPropertyList = new ArrayList<String>();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element element1 = (Element) node;
                    if (element1.getTagName().equals("Config")) {
                        String propName = element1.getAttribute("PROP_NAME");
                        // A plugin flag takes precedence: any PROP_VAL attribute or children on
                        // the same Config are ignored.
                        if (element1.hasAttribute("USE_PLUGIN_CLASS") && element1.getAttribute("USE_PLUGIN_CLASS").equals("true")) {
                            indexHelperNeededPropertyList.add(propName);
                        } else {
                            if (element1.hasAttribute("PROP_VAL")) {
                                String propVal = element1.getAttribute("PROP_VAL");
                                servicePropertiesMap.put(propName, propVal);
                            } else {
                                // Passes this service's shared list and pair maps, which
                                // visitElement_Config fills and then stores under the service
                                // name.
                                visitElement_Config(element1, propName, serviceName, listPropertyMap, hashmapPropertyMap);
                            }
                        }
                    }
                    break;
            }
        }
        // Stored after the loop, so a service with no Config children still gets an empty property
        // map and an empty plugin list.
        indexHelperConfigMap.put(serviceName, servicePropertiesMap);
        pluginMap.put(serviceName, indexHelperNeededPropertyList);
    }

    /**
     * Classifies each PROP_VAL child by its attributes: key, value and type is a shared field; key
     * and value is a pair; value alone is a list item. Every Config processed here gets both a map
     * entry and a list entry, even if one of them is empty.
     */
    private void visitElement_Config(Element element, String propName, String serviceName, HashMap listPropertyMap, HashMap hashmapPropertyMap) {
        NodeList nodes = element.getChildNodes();
        HashMap<String, String> propertyValueMap = new HashMap<String, String>();
        ArrayList<String> propertyValueList = new ArrayList<String>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element element2 = (Element) node;
                    if (element2.getTagName().equals("PROP_VAL")) {
                        if (element2.hasAttribute("key") && element2.hasAttribute("value") && element2.hasAttribute("type")) {
                            String key = element2.getAttribute("key");
                            String value = element2.getAttribute("value");
                            // A typed entry is also recorded as an ordinary pair, so it appears in
                            // both the pair map and the shared-field maps.
                            propertyValueMap.put(key, element2.getAttribute("value"));
                            String type = element2.getAttribute("type");
                            if (serviceNameTypeKeyVsSharedFieldsMap.containsKey(serviceName + "_" + type)) {
                                ArrayList fields = serviceNameTypeKeyVsSharedFieldsMap.get(serviceName + "_" + type);
                                fields.add(key);
                            } else {
                                ArrayList<String> fields = new ArrayList<String>();
                                fields.add(key);
                                serviceNameTypeKeyVsSharedFieldsMap.put(serviceName + "_" + type, fields);
                            }
                            serviceNameTypeKeyVsSharedIndexesMap.put(serviceName + "_" + type, value);
                        } else if (element2.hasAttribute("key") && element2.hasAttribute("value")) {
                            String key = element2.getAttribute("key");
                            propertyValueMap.put(key, element2.getAttribute("value"));
                        } else if (element2.hasAttribute("value") && !element2.hasAttribute("key")) {
                            String value = element2.getAttribute("value");
                            propertyValueList.add(value);
                        } else {
                            propertyValueMap = null;
                            propertyValueList = null;
                        }
                    }
                    break;
            }
        }
        hashmapPropertyMap.put(propName, propertyValueMap);
        listPropertyMap.put(propName, propertyValueList);
        // The per-service maps are put again on every Config. Only services with at least one
        // nested Config get entries in these two maps.
        pairValuedIndexConfigMap.put(serviceName, hashmapPropertyMap);
        multiValuedIndexConfigMap.put(serviceName, listPropertyMap);
    }
}
