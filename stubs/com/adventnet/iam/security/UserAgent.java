/*
 * Stand-in for the security library's user-agent reader; ua-parser (uap-java) names the browser,
 * the OS and the device. The device type is read off those: a robot, a tablet, another named
 * device (a mobile), or else a desktop.
 */
package com.adventnet.iam.security;

import ua_parser.Client;
import ua_parser.Parser;

public class UserAgent {

	private static final Parser PARSER = new Parser();

	private final Client client;

	private final String userAgent;

	public UserAgent(String userAgent) {
		this.userAgent = userAgent == null ? "" : userAgent;
		this.client = PARSER.parse(this.userAgent);
	}

	public String getBrowserName() {
		return client.userAgent.family;
	}

	public String getOsName() {
		return client.os.family;
	}

	public String getDeviceName() {
		return client.device.family;
	}

	public String getDeviceType() {
		String device = client.device.family;
		if ("Spider".equals(device)) {
			return "Robot";
		}
		if (userAgent.contains("iPad") || userAgent.contains("Tablet") || (userAgent.contains("Android") && !userAgent.contains("Mobile"))) {
			return "Tablet";
		}
		return "Other".equals(device) ? "Desktop" : "Mobile";
	}
}
