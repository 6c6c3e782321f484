/*
 * Loads conf/zohosearch/custom-analyzer-config.xml under the server home into a read-only map.
 * Each key (tokenizer, char_filter, token_filter) maps to an id-to-name map. loadConfig validates
 * the file before parsing it, so a file that fails validation stops the load and leaves the
 * earlier map in place. That map is null until the first successful load. getCustomAnalyzerEnumMap
 * returns whichever map was last published.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CustomAnalyzerConfigLoader {
    private static final Logger LOGGER = Logger.getLogger(CustomAnalyzerConfigLoader.class.getName());
    /**
     * Replaced whole at the end of a successful read and never edited in place; both levels are
     * unmodifiable.
     */
    private static Map<String, Map<Integer, String>> customAnalyzerEnumMap = null;

    public static void loadConfig() throws Exception {
        validateXml();
        readFromCustomAnalyzerXML();
    }

    private static void validateXml() throws Exception {
        try {
            SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            // The no-argument schema takes its grammar from the schema-location hints inside the
            // XML document itself.
            Schema schema = factory.newSchema();
            Validator validator = schema.newValidator();
            String serverHome = ServerUtil.getServerHomeURL();
            validator.validate(new StreamSource(new File(serverHome,"conf/zohosearch/custom-analyzer-config.xml")));
        }catch (Exception e){
            LOGGER.log(Level.INFO,"Exception when validating service specific xml document",e);
            // The original cause shows up only in the log; callers see just this generic
            // exception.
            throw new Exception("Exception in validating xml");
        }
    }

    private static void readFromCustomAnalyzerXML() throws Exception {
        DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
        String serverHome = ServerUtil.getServerHomeURL();
        Document document = documentBuilder.parse(new File(serverHome,"conf/zohosearch/custom-analyzer-config.xml"));
        document.getDocumentElement().normalize();
        Map<String,Map<Integer,String>> tempMap = new HashMap<String, Map<Integer, String>>();
        itemListToMap(document.getElementsByTagName("tokenizers"), "tokenizer", tempMap);
        itemListToMap(document.getElementsByTagName("character_filters"), "char_filter", tempMap);
        itemListToMap(document.getElementsByTagName("token_filters"), "token_filter", tempMap);
        // Published only after all three sections parse, so a failure partway through leaves the
        // old map untouched.
        customAnalyzerEnumMap = Collections.unmodifiableMap(tempMap);
    }

    private static void itemListToMap(NodeList itemList, String componentConstant, Map<String, Map<Integer, String>> tempMap) {
        Map<Integer, String> enumMap = new HashMap<Integer, String>();
        // A missing section adds no key, so a lookup for it returns null rather than an empty map.
        // Only the first matching section element is read, and getElementsByTagName searches all
        // its descendants, not just direct children.
        if(itemList.getLength() > 0){
            Element element = (Element) itemList.item(0);
            NodeList paramItemList = element.getElementsByTagName(componentConstant);
            for(int i=0; i<paramItemList.getLength(); i++){
                Element paramElement = (Element)paramItemList.item(i);
                String itemName = paramElement.getAttribute("name");
                String itemId = paramElement.getAttribute("id");
                // Ids must be integers, or Integer.valueOf throws and aborts the whole load; if an
                // id repeats, the later name wins. Example: <tokenizer name="standard" id="1"/>
                // inside <tokenizers> gives {tokenizer={1=standard}}.
                enumMap.put(Integer.valueOf(itemId), itemName);
            }
            tempMap.put(componentConstant, Collections.unmodifiableMap(enumMap));
        }
    }

    public static Map<String, Map<Integer, String>> getCustomAnalyzerEnumMap() {
        return customAnalyzerEnumMap;
    }
}
