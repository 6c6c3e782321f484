/*
 * A mutable holder for one report query definition: the query template, the report, template and
 * reference table names, a retention period and three flags. AnalyticsQueryTableConfig fills one
 * per XML entry, and AnalyticsBeanImpl writes its fields into AnalyticsQueryTable columns of
 * matching names.
 */
package com.adventnet.zoho.search.analytics;

public class AnalyticsQueryObject {

	/**
	 * Holds the text read from the QUERY_TEMPLATE attribute and written to the column of that
	 * name.
	 */
	private String query;
	private boolean isEnabled;
	private boolean isUserSpecific;
	private boolean isPeriodic;
	private String templateTableName;
	/**
	 * Serves as the key of the config map and as the match column when the row is stored.
	 */
	private String reportsTableName;
	private String referenceTableName;
	/**
	 * Stays 0 when the source attribute is missing; nothing shown gives its unit.
	 */
	private int dataRetainingPeriod;


	public void setEnabled(boolean enabled){
		this.isEnabled = enabled;
	}

	public boolean isEnabled(){
		return this.isEnabled;
	}
	
	public void setPeriodic(boolean periodic){
		this.isPeriodic = periodic;
	}

	public boolean isPeriodic(){
		return this.isPeriodic;
	}

	public void setUserSpecific(boolean userSpecific){
		this.isUserSpecific = userSpecific;
	}

	public boolean isUserSpecific(){
		return this.isUserSpecific;
	}

	public void setQuery(String query){
		this.query = query;
	}

	public String getQuery(){
		return this.query;
	}
	
	public void setTemplateTableName(String templateTableName){
		this.templateTableName = templateTableName;
	}
	
	public String getTemplateTableName(){
		return this.templateTableName;
	}
	
	public void setReportsTableName(String reportsTableName){
		this.reportsTableName = reportsTableName;
	}
	
	public String getReportsTableName(){
		return this.reportsTableName;
	}
	
	public void setDataRetainingPeriod(int dataRetainingPeriod){
		this.dataRetainingPeriod = dataRetainingPeriod;
	}
	
	public int getDataRetainingPeriod(){
		return this.dataRetainingPeriod;
	}

	public void setReferenceTableName(String referenceTableName) {
		this.referenceTableName = referenceTableName;
	}

	public String getReferenceTableName() {
		return referenceTableName;
	}
}
