/*
 * Stand-in for the settings library: keys and values from <server home>/conf/configuration.properties,
 * where a system property of the same name overrides the file. java.util.Properties does the work.
 * The file is read once, so the listeners that registerKey keeps are never told of a change.
 */
package com.zoho.conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.zoho.search.util.ServerUtil;

public class Configuration {

	private static final Logger LOGGER = Logger.getLogger(Configuration.class.getName());

	private static final Properties PROPERTIES = new Properties();

	private static final Map<String, List<ConfigurationListener>> LISTENERS = new ConcurrentHashMap<>();

	static {
		File file = new File(ServerUtil.getServerHomeURL(), "conf" + File.separator + "configuration.properties");
		try (InputStream in = new FileInputStream(file)) {
			PROPERTIES.load(in);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to read the settings file {0}", new Object[]{file});
		}
	}

	private Configuration() {
	}

	public static String getString(String key) {
		String value = System.getProperty(key);
		return value != null ? value : PROPERTIES.getProperty(key);
	}

	public static String getString(String key, String defaultValue) {
		String value = getString(key);
		return value != null ? value : defaultValue;
	}

	public static boolean getBoolean(String key, String defaultValue) {
		return Boolean.parseBoolean(getString(key, defaultValue));
	}

	public static int getInteger(String key) {
		return Integer.parseInt(getString(key).trim());
	}

	public static int getInteger(String key, int defaultValue) {
		String value = getString(key);
		return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
	}

	public static void registerKey(String key, ConfigurationListener listener) {
		LISTENERS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
	}
}
