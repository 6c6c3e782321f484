/*
 * Configuration property names, all starting with "search.", plus two plain values, DEFAULT_FALSE
 * and OCR_DEFAULT_LANG, which are values rather than keys.
 */
package com.adventnet.zoho.search.util;

public class SearchConfigurationConstants {

	public static final String SEARCH_CRAWLING_SEPARATE_PARSING_LIST="search.crawling.separate.parsing.list";
	
	public static final String SEARCH_CRAWLING_SERVER="search.crawling.server";
	
	public static final String SEARCH_DELTA_SERVICE_CRAWLING_SERVER="search.delta.service.crawling.server";

	public static final String DEFAULT_FALSE = "false";

	public static final String SEARCH_OCR_SERVER = "search.ocr.server";

	public static final String SEARCH_OCR_DEFAULT_LANGUAGE = "search.ocr.default.language";
	
	public static final String OCR_DEFAULT_LANG = "eng";

	public static final String SEARCH_MIGRATION_FOLDER_PATH = "search.migration.files.home.path";

	public static final String SEARCH_INACTIVE_DELETION_FILE_PATH = "search.inactive.deletion.file.path";

	public static final String SEARCH_INDEXING_SERVER = "search.indexing.server";
}
