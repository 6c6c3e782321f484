package com.adventnet.zoho.search.mgmt;

import com.adventnet.db.adapter.ResultSetAdapter;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.User;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.SlaveDataSource;
import com.adventnet.zoho.search.admin.AdminUIActionImpl;
import com.adventnet.zoho.search.analytics.AnalyticsEncoder;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.taskengine.handler.TaskEngineClient;
import com.adventnet.zoho.search.taskengine.object.JobInfo;
import com.adventnet.zoho.search.util.CommonUtils;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SGMgmtBeanImpl implements SGMgmtBean{
	private static final Logger LOGGER = Logger.getLogger(SGMgmtBeanImpl.class.getName());

	@Override
	public JSONObject getSchedulerObject() throws Exception {
		JSONObject schedulerObject = new JSONObject();
		JSONArray jobsList = null;
		JSONArray finalschdInfoArr = new JSONArray();
		int disabledSchdCount = 0;
		try{
			jobsList = getSearchGridJobsList();
		}
		catch(Exception e){
			schedulerObject.put("errorData", "Unable to get SearchGridJobs List");
			LOGGER.log(Level.SEVERE, "Unable to get SearchGridJobs List :::  ",e);
			return schedulerObject;
		}
		
		
		try{
			for (int i = 0; i < jobsList.length(); i++) {
				JSONObject schdJsonObj = jobsList.getJSONObject(i);
				String jobIdStr = schdJsonObj.get("jobid").toString();
				String threadPool = schdJsonObj.getString("threadPool");
				long jobId = Long.parseLong(jobIdStr);
				JSONObject jobdetails = getSchedulerDetails(jobId, threadPool);
				String descritption = schdJsonObj.getString("desc");
				jobdetails.put("jobId", jobIdStr);
				jobdetails.put("desc", descritption);
				String status = jobdetails.getString("status");
				finalschdInfoArr.put(jobdetails);
				if(status.equalsIgnoreCase("false")) {
					disabledSchdCount++;
				}
			}
			schedulerObject.put("data", finalschdInfoArr);
			schedulerObject.put("count", disabledSchdCount);
		}
		catch(Exception e) {
			schedulerObject.put("errorData", "Unable to get SchedulerGridJobs Object");
			LOGGER.log(Level.SEVERE, "Unable to get getSchedulerObject :::  ",e);
		}
		return schedulerObject;
	}
	
	@Override
	public int getConfigurationsCount(String tableName, String searchQuery, boolean findMismatchValue) {
		int sgConfPropCount = 0;
		Connection conn = null;
		try {
			RelationalAPI relAPI = RelationalAPI.getInstance();
			conn = SearchGridUtil.getSlaveQueryConnection(relAPI);
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			Column column = new Column(null, "*").count();
			column.setColumnAlias("count");
			selectQuery.addSelectColumn(column);
			Criteria criteria= null;
			if (searchQuery != null) {
				criteria = new Criteria(new Column(tableName, "PROP_NAME"), "*"+searchQuery+"*", 2, false);
				criteria = criteria.and(new Criteria(new Column(tableName, "PROP_VAL"), null, 1));
				criteria = criteria.and(new Criteria(new Column(tableName, "DEFAULT_VAL"), null, 1));
			}
			else {
				criteria = new Criteria(new Column(tableName, "PROP_VAL"), null, 1);
				criteria = criteria.and(new Criteria(new Column(tableName, "DEFAULT_VAL"), null, 1));
			}
			if(findMismatchValue){
				criteria = criteria.and(new Column(tableName, "PROP_VAL"), new Column(tableName, "DEFAULT_VAL"), 1);
			}
			selectQuery.setCriteria(criteria);
			DataSet dataSet = relAPI.executeQuery(selectQuery,conn);
			if(dataSet.next()) {
				sgConfPropCount = dataSet.getInt("count");
				return sgConfPropCount;
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting sgConf Count ", e);
		}
		finally {
			if(conn != null) {
			    try {
			        conn.close();
			    }
			    catch(Exception e) {
	            	LOGGER.log(Level.WARNING, "Exception while closing statement in getConfigurationsCount method ", e);
		        }
			}
		}
		return sgConfPropCount;
	}

	@Override
	public JSONObject getSchedulerDetails(long jobId, String threadPoolName) throws Exception {

		TaskEngineClient taskEngineClient = ZSComponent.getTaskEngineClient();

		JobInfo jobInfo = new JobInfo(jobId,threadPoolName) ;
		try
		{
			return taskEngineClient.getSchedulerDetails(jobInfo);
		}
		catch(Exception e)
		{
			if(e.getMessage() != null && e.getMessage().contains("Request Limit reached. Too many requests"))
			{
				Thread.sleep(1000);
				return taskEngineClient.getSchedulerDetails(jobInfo);
			}
			throw e;
		}
	
	}

	@Override
	public boolean addConfigurationEntry(JSONObject jsonObj, String tableName) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("CachedSGConfPersistence", "searchdb");
		Row checkRow = new Row(tableName);
		Iterator checkIter = jsonObj.keys();
		while(checkIter.hasNext()) {
			String val = (String)checkIter.next();
			checkRow.set(val,jsonObj.getString(val));
		}
		DataObject existingData = persistence.get(tableName, checkRow);
		if(existingData != null && existingData.containsTable(tableName)) {
			return false;
		}
		InsertQueryImpl iq = new InsertQueryImpl(tableName,1,InsertQueryImpl.Condition.ON_DUPLICATE_PK_IGNORE);
		Row rw = new Row(tableName);
		Iterator iter = jsonObj.keys();
		while(iter.hasNext()) {
			String val = (String)iter.next();
			rw.set(val,jsonObj.getString(val));
		}
		iq.addRow(rw);
		persistence.add(iq);
		
		return true;
	}

	@Override
	public JSONObject getStatisticsInformation(String serviceName) throws Exception {
		
		String criteria = "";
		String indexQryForYesterday = "";
		String searchQryForYesterday = "";
		JSONObject resObject = new JSONObject();
		List<Object> params = new ArrayList<Object>();
		
		String dateCriteria = " where date(DATE) = (date_sub(curdate(),interval 1 day))";
		if(!"All".equals(serviceName) && !"docs".equalsIgnoreCase(serviceName))
		{
			criteria = " and (SERVICE_NAME = ?)";
			params.add(AdminUIActionImpl.getServiceName(serviceName));
			
			searchQryForYesterday = "select SEARCH_AVERAGE_TIME average_time_yesterday, SEARCH_COUNT search_count_yesterday from SearchStatisticsInfo" + dateCriteria + criteria;
			
			indexQryForYesterday = "select INDEX_COUNT index_count_yesterday from IndexStatisticsInfo" + dateCriteria + criteria;
		}
		else {
			if("docs".equalsIgnoreCase(serviceName)) {
				ArrayList docsServiceList = getDocsServiceList();
				criteria = getDocsCriteria(docsServiceList);
				for (Object docsService : docsServiceList) {
					params.add(docsService);
				}
			}
			searchQryForYesterday = "select avg(SEARCH_AVERAGE_TIME) average_time_yesterday, sum(SEARCH_COUNT) search_count_yesterday from SearchStatisticsInfo" + dateCriteria + criteria;
			
			indexQryForYesterday = "select sum(INDEX_COUNT) index_count_yesterday from IndexStatisticsInfo" + dateCriteria + criteria;
		}

		String searchQryForToday = "select avg(SEARCH_TIME) average_time_today, count(SERVICE_NAME) search_count_today from SearchChangesHourlyData where date(DATE_TIME) =  curdate()" + criteria; 
		String indexQryForToday = "select sum(INDEX_CHANGE_COUNT) index_count_today from IndexChangesHourlyData where date(DATE_TIME) = curdate()" + criteria;
		
		resObject = getResultObject(searchQryForToday, params, resObject);
		resObject = getResultObject(indexQryForToday, params, resObject);
		resObject = getResultObject(searchQryForYesterday, params, resObject);
		resObject = getResultObject(indexQryForYesterday, params, resObject);

		return resObject;
	}

	private ArrayList getDocsServiceList(){
		String docsServicesStr = SearchGridUtil.getSearchSystemProperty("DOCS_CATEGORY_SERVICES");
		return CommonUtils.getAsList(docsServicesStr);
	}

	private String getDocsCriteria(){
		return getDocsCriteria(getDocsServiceList());
	}

	private String getDocsCriteria(ArrayList docsServiceList){

		String criteria = "";
	
		int size = docsServiceList.size();
		if(size > 0){
			criteria += " AND SERVICE_NAME IN (";
			for(int i=0;i<size;i++){
				if(i != 0){
					criteria += ",";
				}
				criteria += "?";
			}
			criteria += ")";
		}
		return criteria;
	}

	private JSONObject getResultObject(String query, List<Object> params, JSONObject resObject) throws Exception {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			con = ((SlaveDataSource) BeanUtil.lookup("SlaveDataSource", "searchdb")).getConnection();
			stmt = con.prepareStatement(query);
			for (int i = 0; i < params.size(); i++) {
				stmt.setObject(i + 1, params.get(i));
			}
			rs = stmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			int size = rsmd.getColumnCount();
			while (rs.next()) {
				for (int i = 1; i <= size; i++) {
					String key = rsmd.getColumnLabel(i);
					resObject.put(key, rs.getString(i));
				}
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "SQLException while query execute in getResultObject method ", e);
		} catch (JSONException e) {
			LOGGER.log(Level.SEVERE, "JSONException while query execute in getResultObject method ", e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing resultSet in 'getResultObject' method ",e);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing statement in 'getResultObject' method ",e);
				}
			}
			if (con != null) {
				try {
					con.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing connection in 'getResultObject' method ",e);
				}
			}
		}
		return resObject;
	}
	
	public JSONObject getResultObject(String query, JSONObject resObject) throws Exception  {
		Connection con = null;
		Statement stmt = null;
		try {
			RelationalAPI api = RelationalAPI.getInstance();
			con = ((SlaveDataSource) BeanUtil.lookup("SlaveDataSource", "searchdb")).getConnection();
			stmt = con.createStatement();
			ResultSetAdapter rs = api.getDBAdapter().executeQuery(stmt, query);
			DataSet dataSet = new DataSet(rs, stmt);
			int size = dataSet.getColumnCount();
			while (dataSet.next()) {
				for (int i = 1; i <= size; i++) {
					String key = dataSet.getColumnName(i);
					resObject.put(key, dataSet.getString(key));
				}
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "SQLException while query execute in getResultObject method ", e);
		} catch (JSONException e) {
			LOGGER.log(Level.SEVERE, "JSONException while query execute in getResultObject method ", e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing statement in 'getResultObject' method ",e);
				}
			}
			if (con != null) {
				try {
					con.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing connection in 'getResultObject' method ",e);
				}
			}
		}
		return resObject;
	}

	@Override
	public void updateSearchStatisticsInfoTable() throws Exception {
		
		String searchQuery = "select date(DATE_TIME), SERVICE_NAME, count(SERVICE_NAME), avg(SEARCH_TIME) from "+DataCollectionUtil.getDataCollectionTableForDay("SearchChangesHourlyData",-1)+" where date(DATE_TIME) =  (date_sub(curdate(), interval 1 day)) group by SERVICE_NAME;";
		String colNames = "DATE,SERVICE_NAME,SEARCH_COUNT,SEARCH_AVERAGE_TIME";
		executeSlaveInsertInMain("SearchStatisticsInfo", searchQuery, colNames);
	}

	@Override
	public void updateIndexStatisticsInfoTable() throws Exception {
		
		String indexQuery = "select date(DATE_TIME), SERVICE_NAME, sum(INDEX_CHANGE_COUNT) from "+DataCollectionUtil.getDataCollectionTableForDay("IndexChangesHourlyData",-1)+" where date(DATE_TIME) = (date_sub(curdate(), interval 1 day)) group by SERVICE_NAME;";
		String colNames = "DATE,SERVICE_NAME,INDEX_COUNT";
		executeSlaveInsertInMain("IndexStatisticsInfo", indexQuery, colNames);
	}
	
	private void executeSlaveInsertInMain(String tableName, String indexQuery, String colNames) throws SQLException {
		Connection dbConnection = null;
		try {
			RelationalAPI relAPI = RelationalAPI.getInstance();
			dbConnection = relAPI.getConnection();
			String values = getResutlsAsString(indexQuery);
			if(values.length() != 0) {
			
			StringBuilder query = new StringBuilder();
			query.append("INSERT INTO "+tableName+" ");
			query.append("("+colNames+")");
			query.append(" values ");
			query.append(values);
			String queryStr = query.toString();
			LOGGER.log(Level.INFO, "The query to execute is {0}", new Object[]{queryStr});
			try(PreparedStatement stmt = dbConnection.prepareStatement(queryStr)) {
				
				stmt.executeUpdate();
			}
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Failure during execute slave insert in main", e);
		}
		finally {
			if(dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	private String getResutlsAsString(String indexQuery) {
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		StringBuilder valuesBuilder = new StringBuilder();
		try {
			long time = System.currentTimeMillis();
			conn = ((SlaveDataSource) BeanUtil.lookup("SlaveDataSource")).getConnection();
			stmt = conn.createStatement();
			resultSet = stmt.executeQuery(indexQuery);

			ResultSetMetaData rsmd = resultSet.getMetaData();
			int colCount = rsmd.getColumnCount();

			while (resultSet.next()) {
				valuesBuilder.append("(");
				for (int i = 1; i <= colCount; i++) {
					String value = resultSet.getString(i);
					if (value == null) {
						value = "-"; // No i18n
					} else {
						String columnName = resultSet.getMetaData().getColumnName(i);
						String decodedValue = AnalyticsEncoder.getDecodedValue(columnName.toLowerCase(), value);
						if (decodedValue != null) {
							value = decodedValue;
						}
						value = StringEscapeUtils.escapeCsv(value);
					}
					valuesBuilder.append("\"");
					valuesBuilder.append(value);
					valuesBuilder.append("\"");
					
					if (i != colCount) {
						valuesBuilder.append(",");
					}
				}
				valuesBuilder.append("),");
			}
			// drop the trailing comma after the last row, if any rows were read
			if (valuesBuilder.length() > 0) {
				valuesBuilder.deleteCharAt(valuesBuilder.length()-1);
			}
			
			long queryExecutionTime = System.currentTimeMillis() - time;
			LOGGER.log(Level.INFO, "Time taken for executing analytics query   === {0}  ===== {1}", new Object[]{indexQuery, queryExecutionTime});
			
			time = System.currentTimeMillis();

			long queryUploadTime = System.currentTimeMillis() - time;
			LOGGER.log(Level.INFO, "Time taken for uploading analytics data to reports   === {0}  ===== {1}", new Object[]{indexQuery, queryUploadTime});
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "exception in dumpToCSVFile for query === "+ indexQuery, e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing resultSet", e);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing stmt ", e);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing connection ", e);
				}
			}
		}
		return valuesBuilder.toString();
	}

	@Override
	public void addSearchSupportUserRole(String zuid, String service) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		DataObject data = persistence.constructDataObject();
		Row rw = new Row("SearchSupportUserServices");
		rw.set("ZUID", zuid);
		rw.set("SERVICE_NAME", service);
		data.addRow(rw);
		persistence.add(data);
	}
	
	@Override
	public JSONObject getSearchSupportUserRoleInfo() throws Exception {		
		HashMap resultMap = new HashMap();
		List<Long> zuidList = new ArrayList<Long>();
		ReadOnlyPersistence persistence = (ReadOnlyPersistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SearchSupportUserServices"));
		selectQuery.addSelectColumn(new Column("SearchSupportUserServices", "*"));
		
		DataObject dataObject = persistence.get(selectQuery);
		if(!dataObject.isEmpty()){
			HashMap serviceMap = new HashMap();
			Row row;
			Iterator iter = dataObject.getRows("SearchSupportUserServices");
			while(iter.hasNext()){
				row = (Row) iter.next();
				long zuid = (Long) row.get("ZUID");
				String service =  (String) row.get("SERVICE_NAME");
				if(serviceMap.containsKey(""+zuid)){
					service = serviceMap.get(""+zuid)+","+service;
				}
				zuidList.add(zuid);
				serviceMap.put(""+zuid, service);
			}
			
			if(zuidList.size() > 0){
				Long[] zuids = zuidList.toArray(new Long[0]);
				List<User> userList = SearchGridUtil.getUsers(zuids);
				if(userList != null){
					for(User user : userList){
						JSONObject rolesObj = new JSONObject();
						String zuidUser = ""+user.getZUID();
						if(serviceMap.containsKey(zuidUser)){
							rolesObj.put("service", serviceMap.get(zuidUser));
							rolesObj.put("primaryEmail",user.getPrimaryEmail());
							rolesObj.put("displayName", user.getDisplayName());
							resultMap.put(zuidUser, rolesObj);
						}
					}
				}
			}
		}	
		return  new JSONObject(resultMap);
	}
	
	@Override
	public void addAPIKeyAndQueryConfig(String apiKeyName, String[] services) throws Exception{
		String apiKey = getAPIKey(apiKeyName, services);
		addQueryConfigTable(apiKey);
	}
	
}
