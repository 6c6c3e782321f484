/*
 * Serves admin requests that load, run and inspect index migrations. Each public method checks the
 * request parameters, looks up the DFSMgmtBean in the searchdb scope and writes a plain text or
 * JSON reply through AdminPageUtil. loadToSearchMigrationsDB either records a time-window load as
 * conf values or loads rows from a fixed file on the pre server, first validating the file's
 * column layout when asked. processGenericOperations triggers, interrupts, deletes or resets
 * migrations by operation code, and viewSummaryForGenericOperations returns the status summary.
 * Failures inside each try block go through sendError, which logs the full trace and replies with
 * only the exception message.
 */
package com.adventnet.zoho.search.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.DFSMgmtBean;
import com.adventnet.zoho.search.migration.IndexMigrationConstants;
import com.adventnet.zoho.search.migration.IndexMigrationUtil;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.zoho.conf.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminGenericDFSOperationsRequestHandler {

	private static final Logger LOGGER = Logger.getLogger(AdminGenericDFSOperationsRequestHandler.class.getName());
	
	/**
	 * Logs the given prefix plus the full stack trace at SEVERE, but the client receives only
	 * ex.getMessage(), which is null for exceptions built without a message.
	 */
	private void sendError(Exception ex, String exMsg, HttpServletResponse response) throws Exception {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		String errorMessage = exMsg+" :: Error - " + sw.toString();
		LOGGER.log(Level.SEVERE, errorMessage);
		AdminPageUtil.writeToStreamAndSetHeadersForString(response, ex.getMessage());
	}
	
	/**
	 * Walks every parameter the request actually carries and stops at the first empty value. It
	 * writes the error text to the response and returns false, so the caller returns at once
	 * without writing again. Absent parameters are never seen here, so required ones can still be
	 * missing when they are read.
	 */
	private static boolean isValidParams(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Enumeration<String> parameterNames = request.getParameterNames();
        while (parameterNames.hasMoreElements()) {
            String paramName = parameterNames.nextElement();
            if(request.getParameter(paramName).isEmpty() || request.getParameter(paramName)==null) {
            	String resMessage = "Please check whether required params are passed or params values are valid";
    			LOGGER.log(Level.SEVERE, resMessage);
    			AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
    			return false;
            }
        }
        return true;
	}
	
	public void loadToSearchMigrationsDB(HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(!isValidParams(request, response)) {
			return;
		}
		// These reads sit before the try block. A missing or non-numeric migration_type or
		// loadType, or an absent isLoadToSearchMigrationsPaths or columnsOrderInFile, therefore
		// throws to the caller instead of reaching sendError.
		int migrationType = Integer.parseInt(request.getParameter("migration_type"));
		boolean isMain = Boolean.parseBoolean(request.getParameter("isMain"));
		String serviceName = request.getParameter("service");
		int loadType = Integer.parseInt(request.getParameter("loadType")); //1- From given duration, 2- from given path/filePath
		boolean isLoadtoSearchMigrationPaths = request.getParameter("isLoadToSearchMigrationsPaths").equalsIgnoreCase("true");
		List<String> columnsOrderList = Arrays.asList(request.getParameter("columnsOrderInFile").split(","));
		
		DFSMgmtBean dfsMgmtBean = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
		
		try {
			if(loadType == 1) {
				Criteria criteria = new Criteria(new Column("DFSIndexStoreNameDetails", "SERVICE_NAME"), serviceName, 0);
				
				String startTime = request.getParameter("startTime");
				String endTime = request.getParameter("endTime");
				
				// With the default of 2 years, the window starts at now minus 2 × 365 × 24 × 60 ×
				// 60 × 1000 = 63,072,000,000 ms. The day count ignores leap days, and the L suffix
				// keeps the product in long arithmetic.
				long timeDiff = Long.parseLong(SearchMigrationUtil.getConfValue("load-migration-db-start-time","2"));			//default 2 years
				Long startMs = System.currentTimeMillis() - (timeDiff * 365 * 24 * 60 * 60 * 1000L);			//timeDiff years ago 
				Long endMs = System.currentTimeMillis();
				
				// Explicit bounds are used only when both startTime and endTime are given; a
				// single one is ignored and the default window stays. Both are epoch milliseconds,
				// must be positive, and start must not be after end.
				if(startTime != null && endTime != null) {
					startMs = Long.parseLong(startTime);
					endMs = Long.parseLong(endTime);
					if(startMs > endMs || startMs <= 0 || endMs <= 0) {
						throw new Exception("Please provide proper timing to load data...");
					}
				}
				
				// Restricts the service's rows to those whose MODIFIED_TIME is bounded by startMs
				// on one side and endMs on the other, both checked against the same column.
				Criteria timeCriteria = new Criteria(new Column("DFSIndexStoreNameDetails", "MODIFIED_TIME"),startMs,4).and(new Column("DFSIndexStoreNameDetails", "MODIFIED_TIME"),endMs,6);
				criteria = criteria.and(timeCriteria);
				
				int noOfRows = dfsMgmtBean.getNoOfRowsByCriteria("DFSIndexStoreNameDetails", criteria);
				int maxRowsToLoad = Integer.parseInt(SearchMigrationUtil.getConfValue(IndexMigrationConstants.maxRowsToLoadForMigration,"100000"));
				
				// The count is capped by the configured maximum. For example, 250,000 matching
				// rows with the default limit of 100000 records a total of 100,000 to load.
				if(noOfRows > maxRowsToLoad) {
					noOfRows = maxRowsToLoad;
				}
				
				if(noOfRows <= 0) {
					AdminPageUtil.writeToStreamAndSetHeadersForString(response, "No data available to trigger");
					return;
				}
				
				// No rows are loaded here. The window, service, migration type and counters are
				// stored as conf values, the loaded count is reset to 0 and the triggered flag is
				// set, and the reply says a timer task will do the loading.
				SearchMigrationUtil.updateConfValue("migration-db-load-total-rows-to-load",""+noOfRows);
				SearchMigrationUtil.updateConfValue("migration-db-load-current-loaded-rows", "0");
				SearchMigrationUtil.updateConfValue("migration-db-load-triggered", "true");
				SearchMigrationUtil.updateConfValue("migration-db-load-migration-type", ""+migrationType);
				SearchMigrationUtil.updateConfValue("migration-db-load-is-main", ""+isMain);
				SearchMigrationUtil.updateConfValue("migration-db-load-from-time", ""+startMs);
				SearchMigrationUtil.updateConfValue("migration-db-load-to-time", ""+endMs);
				SearchMigrationUtil.updateConfValue("migration-db-load-service", serviceName);		
				AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Timer task will load data in migration Table for Service - "+serviceName);
			}
			else if(loadType == 2) {
				// File loading is refused unless the grid name, lowercased, is exactly presearch.
				boolean isPreServer = Configuration.getString("search.grid.name").toLowerCase().equals("presearch");
				if(!isPreServer) {
					throw new Exception("File upload can be done only in pre server");
				}
				
				// Always reads migrationLoadData.txt under the configured migration files home
				// path; no file path is taken from the request.
				File migrationFile = new File(Configuration.getString("search.migration.files.home.path"), "/migrationLoadData.txt");
				String filePath = migrationFile.getAbsolutePath();
				
				// Only the path-load route checks the column order and the file's first line
				// before loading; the other route passes the file straight to
				// loadToMigrationTable.
				if(isLoadtoSearchMigrationPaths) {
					validateColumnsOrder(columnsOrderList, filePath);
					dfsMgmtBean.readFileAndloadToMigrationTable(migrationType, isMain, filePath, columnsOrderList);
				} else {
					dfsMgmtBean.loadToMigrationTable(migrationType, isMain, filePath);
				}
				
				AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Data loaded from given filePath.."+filePath);
			} else {
				AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Please provide proper data..");
			}
		} catch(Exception ex) {
			String responseMsg = "Exception while loading data ";
			sendError(ex, responseMsg, response);
		}
	}
	
	/**
	 * Size three plus the presence of all three names means the list is exactly a permutation of
	 * storeName, serviceName and path. That guarantees the indexOf lookups in validateParams
	 * always find a position from 0 to 2. Only the first line of the file is read and checked, and
	 * an empty file is rejected.
	 */
	private void validateColumnsOrder(List<String> columnsOrderList, String filePath) throws Exception {
		//To check if the order of columns in request is appropriate or not
		if(columnsOrderList.size()!=3 || !columnsOrderList.contains("storeName") || !columnsOrderList.contains("serviceName") || !columnsOrderList.contains("path")) {
			throw new Exception("Required columns are missing in columnsOrderList.");
		}
		
		//To check if the params in file are as expected or not
		try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
			String line;
			if ((line = br.readLine()) == null) {
				throw new Exception("Please provide file with valid params");
			}
			String[] dataSet = line.trim().split(",");
			validateParams(dataSet, columnsOrderList);
		}
	}

	/**
	 * Each value is taken from the position its name holds in columnsOrderList. With order
	 * path,storeName,serviceName and line a1/b2,store_1,mail, pathIndex is 0 and a1/b2 must be
	 * slash-separated alphanumeric segments with no leading or trailing slash. store_1 may hold
	 * only letters, digits or underscore, and mail must be 1 to 32 letters.
	 */
	private void validateParams(String[] dataSet, List<String> columnsOrderList) throws Exception {
		if(dataSet.length != 3) {
			throw new Exception("No of columns mismatch in the given file. Please check the parameters.");
		}
		int storeNameIndex = columnsOrderList.indexOf("storeName");
		int serviceNameIndex = columnsOrderList.indexOf("serviceName");
		int pathIndex = columnsOrderList.indexOf("path");
		
		boolean isValidServiceName = SearchGridUtil.validatationWithRegex(dataSet[serviceNameIndex],"^[a-zA-Z]{1,32}$");
		boolean isValidStoreName = SearchGridUtil.validatationWithRegex(dataSet[storeNameIndex],"^([a-zA-Z0-9_])+$");
		boolean isValidPath = SearchGridUtil.validatationWithRegex(dataSet[pathIndex],"^[a-zA-Z0-9]+(\\/[a-zA-Z0-9]+)*$");

		if (!isValidStoreName || !isValidServiceName || !isValidPath) {
			throw new Exception("Columns in columnsOrderList are not valid. Please check the parameters.");
		}
		
	}

	public void processGenericOperations(HttpServletRequest request, HttpServletResponse response, UserObject userObject) throws Exception {
		if(!isValidParams(request, response)) {
			return;
		}
		
		// As in the load handler, these parses run before the try block, so bad or missing values
		// throw to the caller.
		int migrationType = Integer.parseInt(request.getParameter("migration_type"));
		boolean isMain = Boolean.parseBoolean(request.getParameter("isMain"));
		int operType = Integer.parseInt(request.getParameter("operationType"));
		String service = request.getParameter("service");
		String operationStatus = request.getParameter("operationStatus");

		DFSMgmtBean dfsMgmtBean = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");

		try {
			//1. To trigger
			if(operType == 1) {
				// Scheduling is skipped when no pending rows exist for this service, migration
				// type and main flag. Otherwise the migration is scheduled for that single
				// service, and the reply only says the timer will start it.
				int pendingCount = dfsMgmtBean.getMigrationPendingCount(isMain, migrationType, new String[] {service});
				if(pendingCount == 0) {
					AdminPageUtil.writeToStreamAndSetHeadersForString(response, "No data available in table to trigger.");
					return;
				}
				IndexMigrationUtil.scheduleMigration(migrationType, new String[] {service}, isMain, true, "Generic DFS Operations", new JSONObject(), userObject.getUserId(), -1);
				AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Timer task will initiate migration in some time.");
			} 
			//2. To interrupt that migration
			else if(operType == 2) {
				IndexMigrationUtil.interruptMigration(isMain, migrationType, userObject.getUserId());
				LOGGER.log(Level.SEVERE,"Migration interrupted by user ", userObject.getMailId());
				AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Migration Interrupted.");
			} 
			//3. To Delete selective migration status
			//4. To change selective migration status to PENDING
			else if(operType == 3 || operType == 4) {
				//From string name, get integer
				Integer status = -1;
				// Maps the status name from the request to its integer key by scanning
				// migrationStatuses and taking the first matching value. When nothing matches,
				// status stays -1 and is passed on unchanged.
				for(Map.Entry<Integer, String> entry : SearchAdminConstants.migrationStatuses.entrySet()) {
					if(entry.getValue().equals(operationStatus)) {
						status = entry.getKey();
						break;
					}
				}
				
				if(operType == 3) {
					// Code 3 deletes the rows in the chosen status, while code 4 resets them to
					// pending through updateMigrationStatusForRetry.
					dfsMgmtBean.deleteMigrationData(migrationType, isMain, status);
					AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Migration data is deleted for operation "+operationStatus);
				} else {
					dfsMgmtBean.updateMigrationStatusForRetry(migrationType, isMain, status);
					AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Migration status has been changed to Pending for operation "+operationStatus);
				}
			}
			else {
				AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Unknown operation triggered, please check!!");
			}
		} catch(Exception ex) {
			String responseMsg = "Exception while processing generic operations";
			sendError(ex, responseMsg, response);
		}
	}


	public void viewSummaryForGenericOperations(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
		if(!isValidParams(request, response)) {
			return;
		}
		
		boolean isMain = Boolean.parseBoolean(request.getParameter("isMain"));
		int migrationType = Integer.parseInt(request.getParameter("migration_type"));
		DFSMgmtBean dfsMgmtBean = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
		
		try {
			// The summary array is written as JSON, with action passed along to the writer.
			JSONArray summaryArray = dfsMgmtBean.getMigrationSummary(isMain, migrationType);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, summaryArray, action);
		} catch(Exception ex) {
			String responseMsg = "Exception while fetching status summary";
			sendError(ex, responseMsg, response);
		}
	}
}
