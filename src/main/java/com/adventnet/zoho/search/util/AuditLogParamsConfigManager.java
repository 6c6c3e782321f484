/*
 * Holds the admin audit-log configuration in static fields, filled from
 * conf/zohosearch/audit-log-params-config.xml under the server home. loadAuditLogConfig first
 * swaps in empty collections, then parses and validates the file and copies each result of
 * AuditLogParamsConfigScanner into the fields. Any failure is logged and leaves the empty
 * collections in place. isAuditLogConfiguredForAction and getAuditLogProperties read only what the
 * last successful load stored, so before one they return false and null.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.json.JSONObject;
import org.w3c.dom.Document;

/*
AuditLogParamsConfigManager.loadAuditLogConfig: Will read the xml and set the properties over here.
 */
public class AuditLogParamsConfigManager {
    private static final Logger LOGGER = Logger.getLogger(AuditLogParamsConfigManager.class.getName());

    private static HashMap actionNameVsOperationTypeMap = new HashMap();
    private static HashMap actionNameVsDirectParamsMap = new HashMap();
    private static HashMap actionNameVsMetaParamsMap = new HashMap();
    private static HashMap logsConfigParamsMap = new HashMap();
    private static ArrayList<String> auditLogEnabledActions = new ArrayList<String>();
    
    /**
     * cleanup runs before the read so a reload never mixes old and new entries. Between the two
     * steps, lookups see an empty configuration.
     */
    public static void loadAuditLogConfig() {
    	try {
    		AuditLogParamsConfigManager.cleanup();
    		AuditLogParamsConfigManager.readAuditLogConfig();
    	}catch(Exception exp) {
    		LOGGER.log(Level.FINER, "unable to read audit-log-params-config.xml file");
    	}
    }

    private static void cleanup() {
    	actionNameVsOperationTypeMap = new HashMap();
    	actionNameVsDirectParamsMap = new HashMap();
    	actionNameVsMetaParamsMap = new HashMap();
    	logsConfigParamsMap = new HashMap();
    	auditLogEnabledActions = new ArrayList<String>();
    }
    
    private static void readAuditLogConfig() {
    	try {
			DocumentBuilder builder = SecurityUtil.getDocumentBuilder();

			String serverhome = ServerUtil.getServerHomeURL();
			File inputFile = new File(serverhome,"conf/zohosearch/audit-log-params-config.xml");
			Document document = null;
			document = builder.parse(inputFile);
			// Validation runs on the same file after parsing. Its failure is rethrown as a new
			// exception that the outer catch logs, so the scanner never runs and the fields keep
			// the empty collections from cleanup.
			try {
				SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
    			Schema schema = schemaFactory.newSchema();
				Validator validator = schema.newValidator();
				validator.validate(new StreamSource(inputFile));
			}
			catch(Exception e) {
				LOGGER.log(Level.INFO, "Exception in validating audit-log-params-config.xml", e);
				throw new Exception("Exception in validating audit-log-params-config.xml");
			}
			// normalize merges adjacent text nodes before the scanner iterates over child nodes.
			document.getDocumentElement().normalize();
			AuditLogParamsConfigScanner scanner = new AuditLogParamsConfigScanner(document);
			// visitDocument has to run first, because the scanner getters called below return
			// collections that it fills.
			logsConfigParamsMap = scanner.visitDocument();
			LOGGER.log(Level.FINER, " action Vs all details values obtained {0}", logsConfigParamsMap);
			actionNameVsMetaParamsMap = scanner.getActionNameVsMetaParams();
			LOGGER.log(Level.FINER, " actionName Vs meta values obtained {0}", actionNameVsMetaParamsMap);
			actionNameVsDirectParamsMap = scanner.getActionNameVsDirectParams();
			LOGGER.log(Level.FINER, " actionName Vs direct values obtained {0}", actionNameVsDirectParamsMap);
			auditLogEnabledActions = scanner.getAuditLogEnabledActions();
			LOGGER.log(Level.FINER, " audit log actionNames enabled values obtained {0}", auditLogEnabledActions);
			actionNameVsOperationTypeMap = scanner.getActionNameVsOperationType();
			LOGGER.log(Level.FINER, " actionName Vs operation type values obtained {0}", actionNameVsOperationTypeMap);
		}catch(Exception exp) {
			LOGGER.log(Level.SEVERE, "exception in getting content from audit-log-params-config.xml in AuditLogParamsConfigManager ", exp);
		}
    }
    
    public static boolean isAuditLogConfiguredForAction(String actionName) {
        return auditLogEnabledActions.contains(actionName);
    }

    /**
     * Returns the action's JSONObject built by the scanner, with displayName, directParams,
     * metaParams and operationType. An action that is not configured gives null.
     */
    public static JSONObject getAuditLogProperties(String actionName) {
        return (JSONObject)logsConfigParamsMap.get(actionName);
    }
}
