/*
 * Adds each line of files ending in "-synonym-set.properties" as a SET entry, passing the raw line
 * as both string arguments. Lines are not split on "=", and only the blank-line skip in the base
 * loader filters them.
 */
package com.adventnet.zoho.search.synonym.service;

import com.adventnet.zoho.search.synonym.DictionaryObject;
import com.adventnet.zoho.search.synonym.SynonymType;

import java.io.File;
import java.io.FilenameFilter;

public class ServiceSynonymSetLoader extends ServiceSynonymLoader {

	private static class SynonymSetFileNameFilterImpl implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			if (name.endsWith("-synonym-set.properties")) {
				return true;
			}
			return false;
		}
	}

	@Override
	public FilenameFilter getFileNameFilter() {
		return new SynonymSetFileNameFilterImpl();
	}

	@Override
	public void loadData(String line, DictionaryObject dictionary) {
		dictionary.add(SynonymType.SET, line, line, true);
	}
}
