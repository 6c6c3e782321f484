/*
 * Sends one request to the running webapp as user 1 for the admin page's schema details. It then
 * checks for status 200 and a JSON body with one schema, three normal services in a fixed order
 * and an empty delta list.
 */
package com.adventnet.zoho.admin.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.zoho.search.WebAppRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The on-premises admin page (/meopadminpage) answers the schema details itself: the one schema
 * searchdb and the services of conf/zohosearch/services-conf.xml.
 */
public class MEOPAdminPageServletTest {

	static {
		// These are set in a static block so they already hold when the first request starts the
		// webapp.
		System.setProperty("search.service.class", "com.adventnet.zoho.service.MEOPSearchService");
		System.setProperty("search.beans.files", "conf/beans.properties,conf/beans-onpremises.properties");
	}

	@Test
	public void schemaDetailsNameTheOneSchema() throws Exception {
		// The reply is split once, at the first line break: the status comes first and the whole
		// body after it.
		String[] response = WebAppRunner.request("1", "/meopadminpage", "action=getSchmaNameDetails").split("\n", 2);

		assertEquals("200", response[0]);
		JSONObject details = new JSONObject(response[1]);
		assertEquals("searchdb", details.getJSONObject("SchmaName").getString("0"));
		assertEquals(new JSONArray("[\"cliq\",\"cliqvector\",\"docs\"]").toString(), details.getJSONArray("normalServices").toString());
		assertEquals(0, details.getJSONArray("deltaServices").length());
	}
}
