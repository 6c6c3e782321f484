/*
 * Implements the AnalyticsBean operations on the persistence layer. getSearchId hands out the next
 * value of a database sequence. updateQueryInTable copies one report definition, taken from
 * AnalyticsUtil's in-memory map, into AnalyticsQueryTable. It works as an upsert: it selects by
 * reports table name first, then updates the matching row or inserts a new one. The name must
 * already be in the map, or the method throws before touching the table.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.db.persistence.SequenceGenerator;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.AnalyticsBean;
import com.adventnet.zoho.search.util.IndexUtil;

public class AnalyticsBeanImpl implements AnalyticsBean {
	public long getSearchId() throws Exception{
		// The generator is looked up for the ID column of ZSAnalyticsData in the zohosearchUserDB
		// store, and each call consumes one value.
		SequenceGenerator  sequenceGenerator = IndexUtil.getSequenceGenrator("ZSAnalyticsData", "zohosearchUserDB", "ID");
		// The cast expects the generator to return a Long; the value is then unboxed to the
		// primitive return type.
		return (Long) sequenceGenerator.nextValue();
	}
	
	public void updateQueryInTable(String reportsTableName) throws Exception{
		// The lookup uses the exact key, so a name absent from the map yields null and ends in the
		// exception below.
		AnalyticsQueryObject analyticsQueryObject = AnalyticsUtil.getAnalyticsQueryObjMap().get(reportsTableName);
		if(analyticsQueryObject != null){
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("AnalyticsQueryTable"));
			selectQuery.addSelectColumn(new Column("AnalyticsQueryTable", "REPORTS_TABLE_NAME"));
			Criteria existsCriteria = new Criteria(new Column("AnalyticsQueryTable", "REPORTS_TABLE_NAME"),reportsTableName,0);
			selectQuery.setCriteria(existsCriteria);
			DataObject existingData = persistence.get(selectQuery);
			// A non-empty result means a row for this name already exists and is overwritten;
			// otherwise a fresh row is inserted.
			if(existingData != null && !existingData.isEmpty()){
				UpdateQuery updateQuery = new UpdateQueryImpl("AnalyticsQueryTable");
				Criteria criteria = new Criteria(new Column("AnalyticsQueryTable", "REPORTS_TABLE_NAME"),reportsTableName,0);
				// Both branches write the same seven columns. REPORTS_TABLE_NAME is set only on
				// insert, because on update it is the match key and stays unchanged.
				updateQuery.setUpdateColumn("QUERY_TEMPLATE", analyticsQueryObject.getQuery());
				updateQuery.setUpdateColumn("REFERENCE_TABLE", analyticsQueryObject.getReferenceTableName());
				updateQuery.setUpdateColumn("TEMPLATE_TABLE", analyticsQueryObject.getTemplateTableName());
				updateQuery.setUpdateColumn("DATA_RETAINING_PERIOD", analyticsQueryObject.getDataRetainingPeriod());
				updateQuery.setUpdateColumn("IS_ENABLED", analyticsQueryObject.isEnabled());
				updateQuery.setUpdateColumn("IS_PERIODIC", analyticsQueryObject.isPeriodic());
				updateQuery.setUpdateColumn("IS_USER_SPECIFIC", analyticsQueryObject.isUserSpecific());
				updateQuery.setCriteria(criteria);
				persistence.update(updateQuery);
			}else{
				DataObject dataObject = persistence.constructDataObject();
				Row row = new Row("AnalyticsQueryTable");
				// On insert the name comes from the object's own field, not from the method
				// argument used to find it.
				row.set("REPORTS_TABLE_NAME", analyticsQueryObject.getReportsTableName());
				row.set("QUERY_TEMPLATE", analyticsQueryObject.getQuery());
				row.set("REFERENCE_TABLE", analyticsQueryObject.getReferenceTableName());
				row.set("TEMPLATE_TABLE", analyticsQueryObject.getTemplateTableName());
				row.set("DATA_RETAINING_PERIOD", analyticsQueryObject.getDataRetainingPeriod());
				row.set("IS_ENABLED", analyticsQueryObject.isEnabled());
				row.set("IS_PERIODIC", analyticsQueryObject.isPeriodic());
				row.set("IS_USER_SPECIFIC", analyticsQueryObject.isUserSpecific());
				dataObject.addRow(row);
				persistence.add(dataObject);
			}
		}else{
			throw new Exception("Given reports table name is invalid");
		}
	}
}
