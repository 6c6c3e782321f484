/*
 * Reads "key=values" lines from files whose names end in "-bi-synonym.properties" and stores each
 * one as a BI entry. The key is put in front of the values, so the whole line becomes one
 * comma-joined group.
 */
package com.adventnet.zoho.search.synonym.service;

import com.adventnet.zoho.search.synonym.DictionaryObject;
import com.adventnet.zoho.search.synonym.SynonymType;

import java.io.File;
import java.io.FilenameFilter;
import java.util.StringJoiner;

public class ServiceBiSynonymLoader extends ServiceSynonymLoader {

	private static class BiFileNameFilterImpl implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			if (name.endsWith("-bi-synonym.properties")) {
				return true;
			}
			return false;
		}
	}

	@Override
	public FilenameFilter getFileNameFilter() {
		return new BiFileNameFilterImpl();
	}

	@Override
	public void loadData(String line, DictionaryObject dictionary) {
		// The split limit of 2 keeps any later "=" inside the values, and lines without "=" are
		// skipped. For example, "tv=television,telly" is stored as "tv,television,telly". The key
		// is trimmed, but the values are kept as written.
		String[] entryArray = line.split("=", 2);
		if (entryArray.length == 2) {
			String key = entryArray[0].trim();
			String values = entryArray[1];
			if (values.trim().isEmpty()) {
				return;
			}
			StringJoiner stringJoiner = new StringJoiner(",");
			stringJoiner.add(key);
			stringJoiner.add(values);
			dictionary.add(SynonymType.BI, line, stringJoiner.toString(), true);
		}
	}

}
