/*
 * Provides the shared file-reading step for the synonym loaders. loadSynonymData lists the files
 * under conf/zohosearch/synonymconfig in the server home that pass the subclass's filter. It takes
 * the service name from each file name and hands every non-blank line, with that service's
 * dictionary, to the subclass's loadData. Errors are logged rather than thrown.
 */
package com.adventnet.zoho.search.synonym.service;

import com.adventnet.zoho.search.synonym.DictionaryObject;
import com.adventnet.zoho.search.util.ServerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ServiceSynonymLoader {

	private static final Logger LOGGER = Logger.getLogger(ServiceSynonymLoader.class.getName());

	public abstract FilenameFilter getFileNameFilter();

	public abstract void loadData(String line, DictionaryObject dictionary);

	protected void loadSynonymData() {

		try {
			String serverHome = ServerUtil.getServerHomeURL();
			File dir = new File(serverHome, "conf/zohosearch/synonymconfig");
			// A missing directory means nothing is loaded and nothing is logged.
			if (!dir.exists()) {
				return;
			}

			// listFiles returns null if the path is not a readable directory; the loop then
			// throws, and the outer catch logs it.
			File[] files = dir.listFiles(getFileNameFilter());
			for (File file : files) {
				// The service name is the text before the first "-", so
				// "crm-uni-synonym.properties" gives "crm".
				String[] fileNameParts = file.getName().split("-");
				String serviceName = fileNameParts[0];
				DictionaryObject dictionary = ServiceDictionaryUtil.getDictionaryToPopulate(serviceName);

				BufferedReader br = null;
				FileInputStream fileInputStream = null;
				try {
					fileInputStream = new FileInputStream(file);
					br = new BufferedReader(new InputStreamReader(fileInputStream, Charset.forName("UTF-8")));
					String line;
					while ((line = br.readLine()) != null) {
						if (line.trim().isEmpty()) {
							continue;
						}
						loadData(line, dictionary);
					}
				} catch (Exception ex) {
					LOGGER.log(Level.SEVERE, "Exception while initializing synonym config: ", ex);
				} finally {
					if (fileInputStream != null) {
						try {
							fileInputStream.close();
						} catch (Exception ex) {
							LOGGER.log(Level.SEVERE, "Exception while closing File reader: ", ex);
						}
					}
					if (br != null) {
						try {
							br.close();
						} catch (Exception ex) {
							LOGGER.log(Level.SEVERE, "Exception while closing buffered reader: ", ex);
						}
					}
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while loading synonym config: ", ex);
		}
	}
}
