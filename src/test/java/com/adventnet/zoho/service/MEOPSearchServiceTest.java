/*
 * Starts the webapp with MEOPSearchService as the search service and the on-premises bean file
 * added, then checks three values that the cold start is expected to have set.
 */
package com.adventnet.zoho.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.zoho.search.WebAppRunner;
import com.adventnet.zoho.search.migration.IndexMigrationConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import org.junit.jupiter.api.Test;

/**
 * The on-premises start as the framework runs it (the setting search.service.class names
 * MEOPSearchService): after the cold start message the on-premises values are in force.
 */
public class MEOPSearchServiceTest {

	static {
		// The static block runs when the class loads, before the test calls WebAppRunner.start, so
		// the start reads both properties.
		System.setProperty("search.service.class", MEOPSearchService.class.getName());
		System.setProperty("search.beans.files", "conf/beans.properties,conf/beans-onpremises.properties");
	}

	@Test
	public void coldStartSetsTheOnPremisesValues() throws Exception {
		WebAppRunner.start();

		assertEquals(30000, SearchGridConstants.crawlTime);
		assertFalse(SearchGridUtil.storeTypeCheckEnabled);
		assertEquals(5, IndexMigrationConstants.maxMergeIndexSize);
	}
}
