/*
 * Stand-in for the distributed file system's description of a block (or of a file in a block):
 * its id "<cluster>:<number>", its absolute path "/<store>/<dfs path>/.../blk_<number>", its path
 * relative to the client's DFS path, a file name, the data nodes holding it, its replication,
 * size and creation time. FSClient fills it from the local data folder.
 */
package com.adventnet.zoho.search.fs.object;

import java.util.Arrays;

public class BlockInfo implements java.io.Serializable {

	private final String blockId;

	private String absolutePath;

	private final String path;

	private String fileName;

	private final String[] locations;

	private final short replication;

	private final long size;

	private final long createdTime;

	public BlockInfo(String blockId, String absolutePath, String path, String fileName, String[] locations, short replication, long size, long createdTime) {
		this.blockId = blockId;
		this.absolutePath = absolutePath;
		this.path = path;
		this.fileName = fileName;
		this.locations = locations;
		this.replication = replication;
		this.size = size;
		this.createdTime = createdTime;
	}

	public String getBlockId() {
		return blockId;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public String getPath() {
		return path;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String[] getLocations() {
		return locations;
	}

	public short getReplication() {
		return replication;
	}

	public long getSize() {
		return size;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	@Override
	public String toString() {
		return "BlockInfo[blockId=" + blockId + ", absolutePath=" + absolutePath + ", fileName=" + fileName + ", locations=" + Arrays.toString(locations)
				+ ", replication=" + replication + ", size=" + size + ", createdTime=" + createdTime + "]";
	}
}
