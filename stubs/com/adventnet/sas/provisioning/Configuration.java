/*
 * Stand-in for the provisioning library's settings helper. The settings it reads come from
 * conf/configuration.properties through com.zoho.conf.Configuration, where values are kept in plain
 * text, so a value needs no decrypting and is returned as it is.
 */
package com.adventnet.sas.provisioning;

public class Configuration {

	private Configuration() {
	}

	public static String checkAndDecrypt(String value) {
		return value;
	}
}
