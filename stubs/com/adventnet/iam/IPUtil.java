/*
 * Stand-in for the sign-in library's address check, with java.net.InetAddress: a host is private
 * when it resolves to a site-local (10/8, 172.16/12, 192.168/16), IPv6 unique-local (fc00::/7) or
 * loopback address.
 */
package com.adventnet.iam;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPUtil {

	private IPUtil() {
	}

	public static boolean isPrivateIP(String host) throws UnknownHostException {
		InetAddress address = InetAddress.getByName(host);
		byte[] bytes = address.getAddress();
		return address.isSiteLocalAddress() || address.isLoopbackAddress() || (bytes.length == 16 && (bytes[0] & 0xfe) == 0xfc);
	}
}
