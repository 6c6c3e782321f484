/*
 * Stand-in for the distributed file system's callback that FSClient.readFullBlock hands each
 * matching file of a block to.
 */
package com.adventnet.zoho.search.fs.handler;

import java.io.IOException;
import java.io.InputStream;

public interface FSBlockReader {

	void consumeBytes(InputStream inputStream, String fileName) throws IOException;
}
