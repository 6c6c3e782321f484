/*
 * Stand-in for the data nodes' byte slice of a term: the UTF-8 bytes of a string with offset and
 * length, hashed with Lucene's murmur3 (org.apache.lucene.util.StringHelper) as Lucene's own
 * BytesRef is.
 */
package com.adventnet.zoho.search.dfs.model.common;

import java.nio.charset.StandardCharsets;

import org.apache.lucene.util.StringHelper;

public class BytesRef {

	public byte[] bytes;

	public int offset;

	public int length;

	public BytesRef(String text) {
		this.bytes = text.getBytes(StandardCharsets.UTF_8);
		this.offset = 0;
		this.length = bytes.length;
	}

	@Override
	public int hashCode() {
		return StringHelper.murmurhash3_x86_32(bytes, offset, length, StringHelper.GOOD_FAST_HASH_SEED);
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof BytesRef)) {
			return false;
		}
		BytesRef that = (BytesRef) other;
		return java.util.Arrays.equals(bytes, offset, offset + length, that.bytes, that.offset, that.offset + that.length);
	}

	@Override
	public String toString() {
		return new String(bytes, offset, length, StandardCharsets.UTF_8);
	}
}
