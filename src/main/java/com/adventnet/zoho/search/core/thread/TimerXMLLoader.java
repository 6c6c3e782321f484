/*
 * Reads conf/zohosearch/timer-task.xml under the server home into a static map from task name to
 * TimerTaskConfig, with one entry per Timer element. loadTimerDataFromXML parses the file into the
 * shared static document before validateAndVisitDocument validates the file and walks it. The map
 * is then swapped for a read-only view, which ZSTimerTask iterates.
 */
package com.adventnet.zoho.search.core.thread;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.search.util.ServerUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TimerXMLLoader {
	
	private static final Logger LOGGER = Logger.getLogger(TimerXMLLoader.class.getName());
	static Document document;
	static Map<String, TimerTaskConfig> TimerTaskDataMap = new HashMap<>();
	/**
	 * Run this once, before ZSTimerTask.initTimerTask. A second call would write into the
	 * read-only map and throw UnsupportedOperationException.
	 */
	public static void loadTimerDataFromXML() throws Exception { 
		
		document = getDocument();
		validateAndVisitDocument();
		TimerTaskDataMap = Collections.unmodifiableMap(TimerTaskDataMap);
		LOGGER.log(Level.INFO, "TimerTask loaded successfully from TimerTask xml");
	}
	public static void validateAndVisitDocument() throws  Exception {
		try {
			javax.xml.validation.SchemaFactory factory = javax.xml.validation.SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			// With no arguments, the schema comes from the location hints inside the document.
			// Failures are rethrown with the file path in the message.
			javax.xml.validation.Schema schema = factory.newSchema();
			javax.xml.validation.Validator validator = schema.newValidator();
			String serverHome = ServerUtil.getServerHomeURL();
			validator.validate(new javax.xml.transform.stream.StreamSource(new java.io.File(serverHome , File.separator+"conf/zohosearch/timer-task.xml")));  
		}
		catch(Exception ex) {
			throw  new Exception("Exception while validating conf/zohosearch/timer-task.xml ex :: "+ex.getMessage(),ex);
		}

		NodeList nodeList = document.getElementsByTagName("Timer");
		
		for(int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element timerElement = (Element) node;
				String timerTaskName = timerElement.getAttribute("TaskName");
				TimerTaskConfig config = getTimerTaskConfig(timerElement, timerTaskName);
				// A repeated TaskName replaces the earlier entry.
				TimerTaskDataMap.put(timerTaskName, config);
			}
		}
	}

	private static TimerTaskConfig getTimerTaskConfig(Element timerElement, String timerTaskName) {
		// Absent attributes read as empty strings, so a missing TimerPeriod or TimerDelay makes
		// parseInt throw and aborts the whole load.
		int timerPeriod = Integer.parseInt(timerElement.getAttribute("TimerPeriod"));
		int timerDelay = Integer.parseInt(timerElement.getAttribute("TimerDelay"));
		String scheduleType = timerElement.getAttribute("ScheduleType");
		// Without an Eligibility element the task is eligible everywhere, with mode "all" and an
		// empty grid set.
		String eligibilityType = "all";
		HashSet<String> grids = new HashSet<>();
		NodeList eligibilityNodes = timerElement.getElementsByTagName("Eligibility");
        if (eligibilityNodes.getLength() > 0) {
            // Only the first Eligibility descendant counts. If it has no type attribute, the mode
            // becomes the empty string, which ZSTimerTask treats like an exclude list.
            Element eligibilityElement = (Element) eligibilityNodes.item(0);
            eligibilityType = eligibilityElement.getAttribute("type");

            // Collect the non-empty grid names listed under the eligibility element
            NodeList gridNodes = eligibilityElement.getElementsByTagName("grid");
            for (int j = 0; j < gridNodes.getLength(); j++) {
                // Duplicate grid names collapse in the set, and getElementsByTagName also finds
                // grid elements nested further down.
                Element gridElement = (Element) gridNodes.item(j);
                String gridName = gridElement.getAttribute("name");
                if(!gridName.isEmpty()){
					grids.add(gridName);
				} 
            }
        }
		TimerTaskConfig config = new TimerTaskConfig(timerTaskName, timerDelay, timerPeriod,scheduleType, eligibilityType, grids);

        return config;
	}
	
	private static Document getDocument () throws Exception {

		Document document = null;
		try {
			
			DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
			File file = new File(ServerUtil.getServerHomeURL(),"conf/zohosearch/timer-task.xml");
			// A missing file gives a null document instead of an exception.
			if(!file.exists()) {
				return null;
			}
			document= documentBuilder.parse(file);
		}
		catch(Exception e) {
			throw  new Exception("Exeception while get document from Timer xml path",e);
		}
		return document;
	}

}
