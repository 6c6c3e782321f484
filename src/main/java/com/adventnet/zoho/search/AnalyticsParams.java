/*
 * Carries the client and request context recorded for one search: browser, OS, device type and
 * name, scroll type, session id, referer, search id, API consumer and search subtype. Every field
 * can be set through the constructors or a setter and read back through a getter, and no value is
 * validated. The nine-argument constructor differs only in that it draws the search id from
 * AnalyticsUtil instead of taking it as an argument.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.analytics.AnalyticsUtil;

public class AnalyticsParams {
    
    private String browserName;
    private String os;
    private String deviceType;
    private int scrollType = 0;
    private String deviceName;
    private String session_id;
    private String referer;
    /**
     * Set either by the caller or, in the shorter constructor, by AnalyticsUtil.getSearchId() at
     * construction time.
     */
    private long searchId;
    private String apiConsumer;
    private String searchSubType;

    public AnalyticsParams(String browserName, String os, String deviceType, int scrollType, String deviceName, String session_id, String referer,long searchId,String apiConsumer,String searchSubType) {
        this.browserName = browserName;
        this.os = os;
        this.deviceType = deviceType;
        this.scrollType = scrollType;
        this.deviceName = deviceName;
        this.session_id = session_id;
        this.referer = referer;
        this.searchId = searchId;
        this.apiConsumer = apiConsumer;
        this.searchSubType = searchSubType;
    }

    public AnalyticsParams(String browserName, String os, String deviceType, int scrollType, String deviceName, String session_id, String referer,String apiConsumer,String searchSubType) {
	// Same argument order as the full constructor minus searchId, which is obtained from
	// AnalyticsUtil.getSearchId() once per object created.
	this(browserName, os, deviceType, scrollType, deviceName, session_id, referer, AnalyticsUtil.getSearchId(), apiConsumer, searchSubType);
    }
    
    public void setBrowserName(String browserName) {
	this.browserName = browserName;
    }
    
    public void setOs(String os) {
	this.os = os;
    }

    public void setDeviceType(String deviceType) {
	this.deviceType = deviceType;
    }

    public void setScrollType(int scrollType) {
	this.scrollType = scrollType;
    }

    public void setDeviceName(String deviceName) {
	this.deviceName = deviceName;
    }

    public void setSession_id(String session_id) {
	this.session_id = session_id;
    }

    public void setReferer(String referer) {
	this.referer = referer;
    }
    
    /**
     * Replaces whatever id either constructor stored, including one generated by AnalyticsUtil.
     */
    public void setSearchId(long searchId) {
	this.searchId = searchId;
    }
    
    public void setApiConsumer(String apiConsumer) {
	this.apiConsumer = apiConsumer;
    }
    
    public String getSearchSubType() {
    	return searchSubType;
    }

    /**
     * Returns the value supplied as session_id to a constructor or to setSession_id.
     */
    public String getsessionId() {
	return session_id;
    }

    public String getReferer() {
	return referer;
    }
    
    public String getApiConsumer() {
	return apiConsumer;
    }

    public String getBrowserName() {
	return browserName;
    }

    /**
     * Returns the os field, set by either constructor or setOs.
     */
    public String getOS() {
	return os;
    }

    public String getDeviceType() {
	return deviceType;
    }

    public String getDeviceName() {
	return deviceName;
    }

    public long getSearchId() {
	return searchId;
    }

    public int getScrollType() {
	return scrollType;
    }

	public void setSearchSubType(String searchSubType) {
		this.searchSubType = searchSubType;
	}

}
