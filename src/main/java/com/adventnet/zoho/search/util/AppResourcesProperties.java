package com.adventnet.zoho.search.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppResourcesProperties {

	private static final Logger LOGGER = Logger.getLogger(AppResourcesProperties.class.getName());

	/**
	 * Loaded once, when the class initialises, from <server home>/conf/app.properties. If loading
	 * fails, the error is logged and the map stays empty, so lookups return null or the given
	 * default.
	 */
	private static Properties properties;
	static {
		properties = new Properties();
		init();
	}
	
	private static void init() {
		try {
			String serverhome = ServerUtil.getServerHomeURL();
			File propertiesFile = new File(serverhome+File.separator+"conf"+File.separator+"app.properties");
			properties.load(new FileInputStream(propertiesFile));
		}catch(Exception exp) {
			LOGGER.log(Level.SEVERE,"Exception while initializing app.properties",exp);
		}
	}
	
	/**
	 * A system property of the same name overrides the file's value.
	 */
	public static String getProperty(String key){
		return System.getProperty(key, properties.getProperty(key));
	}
	
	public static String getProperty(String key,String defaultValue){
		return System.getProperty(key, properties.getProperty(key,defaultValue));
	}
	
}
