/*
 * Stand-in for the distributed file system's description of a data node: host, port, and the
 * capacity and free space of the disk that holds its data folder.
 */
package com.adventnet.zoho.search.fs.object;

public class LocationInfo {

	private final String hostName;

	private final int port;

	private final long capacity;

	private final long remaining;

	public LocationInfo(String hostName, int port, long capacity, long remaining) {
		this.hostName = hostName;
		this.port = port;
		this.capacity = capacity;
		this.remaining = remaining;
	}

	public String getHostName() {
		return hostName;
	}

	public int getPort() {
		return port;
	}

	public long getCapacity() {
		return capacity;
	}

	public long getRemaining() {
		return remaining;
	}
}
