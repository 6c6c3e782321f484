/*
 * A value naming an analytics base table, its retention period and its processor class, whose
 * fields AnalyticsEncoder reads to build a DataProcessorHelper.
 */
package com.adventnet.zoho.search.analytics;

public class AnalyticsTable {
	String tableName;
	int dataRetainingPeriod;
	String processorClassName;
	
	public String getTableName(){ return tableName; }
	public int getDataRetainingPeriod(){ return dataRetainingPeriod; }
	public String getProcessorClassName(){ return processorClassName; }
	public AnalyticsTable(String tableName,int dataRetainPeriod,String className){
		this.tableName = tableName;
		this.dataRetainingPeriod = dataRetainPeriod;
		this.processorClassName = className;
	}
}
