/*
 * Reads conf/zohosearch/executors.xml under the server home into a static map from process name to
 * ExecutorsConfig, with one entry per executor element. loadExecutorsDataFromXML parses the file
 * into the shared static document. validateAndVisitDocument then validates the same file and walks
 * that document, so the parse must happen first. Once loaded, the map is replaced by a read-only
 * view.
 */
package com.adventnet.zoho.search.core.thread;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.search.util.ServerUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExecutorsXMLLoader {
	
	private static final Logger LOGGER = Logger.getLogger(ExecutorsXMLLoader.class.getName());
	static Document document;
	static Map<String, ExecutorsConfig> executorsDataMap = new HashMap<>();
	/**
	 * Run this only once: a second call would put into the read-only view and fail with
	 * UnsupportedOperationException.
	 */
	public static void loadExecutorsDataFromXML() throws Exception { 
		
		document = getDocument();
		validateAndVisitDocument();
		executorsDataMap = Collections.unmodifiableMap(executorsDataMap);
		LOGGER.log(Level.INFO, "Thread Pool Executors loaded successfully from executors xml");
	}
	public static void validateAndVisitDocument() throws  Exception {

		try {
		    // With no arguments, newSchema builds a schema that takes its grammar from the schema
		    // location hints inside the document. Any validation or file error is rethrown with
		    // the path in its message.
		    javax.xml.validation.SchemaFactory factory = javax.xml.validation.SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			javax.xml.validation.Schema schema = factory.newSchema();
			javax.xml.validation.Validator validator = schema.newValidator();
			String serverHome = ServerUtil.getServerHomeURL();
			validator.validate(new javax.xml.transform.stream.StreamSource(new java.io.File(serverHome , File.separator+"conf/zohosearch/executors.xml")));  
		}
		catch(Exception ex) {
			throw  new Exception("Exception while validating conf/zohosearch/executors.xml ex :: "+ex.getMessage(),ex);
		}

		NodeList nodeList = document.getElementsByTagName("executor");
		
		for(int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;
				// getAttribute returns an empty string for an absent attribute, so a missing
				// numeric attribute makes parsing throw NumberFormatException. A repeated
				// processName overwrites the earlier entry.
				String processName = element.getAttribute("processName");
				String className = element.getAttribute("className");
				int corePoolSize = Integer.parseInt(element.getAttribute("coreThreadSize"));
				int maxPoolSize = Integer.parseInt(element.getAttribute("maxPoolSize"));
				long keepAliveTime = Long.parseLong(element.getAttribute("keepAliveTime"));
				// Matching ignores case: "seconds" becomes TimeUnit.SECONDS, and an unknown name
				// throws IllegalArgumentException.
				TimeUnit timeUnit = TimeUnit.valueOf(element.getAttribute("timeUnit").toUpperCase());
				String queueType = element.getAttribute("queueType");
				String capacityAttr = element.getAttribute("capacity");
				// An absent or empty capacity becomes 100, while capacity="500" gives 500.
				int capacity = capacityAttr.isEmpty() ? 100 : Integer.parseInt(capacityAttr);

				ExecutorsConfig config = new ExecutorsConfig(corePoolSize, maxPoolSize, keepAliveTime, timeUnit,
						queueType,capacity,className);
				executorsDataMap.put(processName, config);
			}
		}
	}
	
	private static Document getDocument () throws Exception {

		Document document = null;
		try {
			
			DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
			File file = new File(ServerUtil.getServerHomeURL(),"conf/zohosearch/executors.xml");
			// A missing file gives a null document rather than an exception.
			if(!file.exists()) {
				return null;
			}
			document= documentBuilder.parse(file);
		}
		catch(Exception e) {
			throw  new Exception("Exeception while get document from Executors xml path",e);
		}
		return document;
	}

}
