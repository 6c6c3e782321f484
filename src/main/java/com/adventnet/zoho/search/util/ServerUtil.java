/*
 * Gives the server home folder from a system property, falling back to the JVM working directory;
 * the class is not meant to be instantiated.
 */
package com.adventnet.zoho.search.util;

/**
 * Where the server home is: the folder that holds conf/ and the server's working files.
 */
public class ServerUtil {

	private ServerUtil() {
	}

	/**
	 * The server home: the system property server.home, by default the working directory.
	 */
	public static String getServerHomeURL() {
		return System.getProperty("server.home", System.getProperty("user.dir"));
	}
}
