/*
 * Reads "key=values" lines from files ending in "-uni-synonym.properties" and adds each one as a
 * UNI entry with the full line and the trimmed key, passing false as the last flag where the bi
 * and set loaders pass true.
 */
package com.adventnet.zoho.search.synonym.service;

import com.adventnet.zoho.search.synonym.DictionaryObject;
import com.adventnet.zoho.search.synonym.SynonymType;

import java.io.File;
import java.io.FilenameFilter;

public class ServiceUniSynonymLoader extends ServiceSynonymLoader {

	private static class UniFileNameFilterImpl implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			if (name.endsWith("-uni-synonym.properties")) {
				return true;
			}
			return false;
		}
	}

	@Override
	public FilenameFilter getFileNameFilter() {
		return new UniFileNameFilterImpl();
	}
	
	@Override
	public void loadData(String line, DictionaryObject dictionary) {
		// For example, "tv=television" is added with key "tv"; "tv=" has blank values and "tv" has
		// no "=", so both are skipped.
		String[] entryArray = line.split("=", 2);
		if (entryArray.length == 2) {
			String key = entryArray[0].trim();
			String values = entryArray[1];
			if (values.trim().isEmpty()) {
				return;
			}
			dictionary.add(SynonymType.UNI, line, key, false);
		}
	}

}
