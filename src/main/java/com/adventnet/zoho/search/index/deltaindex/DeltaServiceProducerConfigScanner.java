/*
 * Walks a parsed DOM of the delta service producer config and fills two maps in one pass: service
 * name to its module ids, and service-plus-module key to the whitelisting field and its values.
 * getServiceModuleWhiteListedConfig stays empty until visitDocument has run. A second run on the
 * same document gives the same entries, since the sets drop duplicates and the second map
 * overwrites by key.
 */
package com.adventnet.zoho.search.index.deltaindex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads conf/zohosearch/delta-service-producer-config.xml:
 * <pre>
 * &lt;DeltaServiceProducerConfig&gt;
 *   &lt;DeltaService NAME="delta service"&gt;
 *     &lt;ExtractModule ID="module id"&gt;
 *       &lt;WhiteListedConfig FIELD="field"&gt;&lt;Value&gt;value&lt;/Value&gt;...&lt;/WhiteListedConfig&gt;
 *     &lt;/ExtractModule&gt;
 *   &lt;/DeltaService&gt;
 * &lt;/DeltaServiceProducerConfig&gt;
 * </pre>
 * WhiteListedConfig is optional; without it every change of the module goes to the delta service.
 */
public class DeltaServiceProducerConfigScanner {

    /**
     * Held as given and read only by visitDocument.
     */
    private final Document document;
    /**
     * Returned directly by visitDocument, not copied, so changes a caller makes to it show here.
     */
    private final HashMap<String, HashSet<String>> deltaServiceEnabledModules = new HashMap<>();
    private final HashMap<String, WhiteListedFieldConfig> serviceModuleWhiteListedConfig = new HashMap<>();

    public DeltaServiceProducerConfigScanner(Document document) {
        this.document = document;
    }

    /**
     * Returns each delta service name with the ids of its modules. A root element with another
     * name gives an empty map.
     */
    public HashMap<String, HashSet<String>> visitDocument() {
        Element root = document.getDocumentElement();
        // The tag name must equal the constant exactly, case included.
        if (root != null && root.getTagName().equals(DeltaServiceConstants.DELTA_SERVICE_PRODUCER_CONFIG)) {
            // Only direct children are read, so a DeltaService element nested any deeper is
            // ignored.
            for (Element deltaService : getChildElements(root, DeltaServiceConstants.DELTA_SERVICE)) {
                visitElement_DeltaService(deltaService);
            }
        }
        return deltaServiceEnabledModules;
    }

    private void visitElement_DeltaService(Element element) {
        String deltaServiceName = element.getAttribute(DeltaServiceConstants.NAME);
        // Two DeltaService elements with the same NAME share one set, so their modules merge.
        HashSet<String> moduleIds = deltaServiceEnabledModules.get(deltaServiceName);
        if (moduleIds == null) {
            moduleIds = new HashSet<>();
            deltaServiceEnabledModules.put(deltaServiceName, moduleIds);
        }
        for (Element module : getChildElements(element, DeltaServiceConstants.EXTRACT_MODULE)) {
            String moduleId = module.getAttribute(DeltaServiceConstants.ID);
            // A module listed twice under one service is stored once.
            moduleIds.add(moduleId);
            // Several WhiteListedConfig elements under one module write the same key, so only the
            // last one is kept.
            for (Element whiteListedConfig : getChildElements(module, DeltaServiceConstants.WHITELISTED_CONFIG)) {
                List<String> values = new ArrayList<>();
                for (Element value : getChildElements(whiteListedConfig, DeltaServiceConstants.VALUE)) {
                    // Trimming drops the indentation and line breaks around each value in the
                    // file; getTextContent also joins the text of any nested elements.
                    values.add(value.getTextContent().trim());
                }
                // Service "alpha" with module "12" gives the key "alpha_12".
                serviceModuleWhiteListedConfig.put(deltaServiceName + "_" + moduleId,
                        new WhiteListedFieldConfig(whiteListedConfig.getAttribute(DeltaServiceConstants.FIELD), values));
            }
        }
    }

    /**
     * Keyed by "&lt;delta service&gt;_&lt;module id&gt;"; filled by visitDocument.
     */
    public HashMap<String, WhiteListedFieldConfig> getServiceModuleWhiteListedConfig() {
        return serviceModuleWhiteListedConfig;
    }

    /**
     * Scans direct children only, in document order, skipping text, comment and other non-element
     * nodes.
     */
    private static List<Element> getChildElements(Element element, String tagName) {
        List<Element> children = new ArrayList<>();
        NodeList nl = element.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);
            // getNodeName includes any namespace prefix, so a prefixed tag does not match an
            // unprefixed name.
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(tagName)) {
                children.add((Element) node);
            }
        }
        return children;
    }
}
