/*
 * Stand-in for the search grid's compression client. java.util.zip does the work: text is
 * compressed as UTF-8 with GZIP (the default, also used for the codec names java.util.zip does
 * not offer, such as SNAPPY) or with ZLIB/DEFLATE when asked by name; deCompressAuto tells the
 * format from the leading bytes (GZIP magic, ZLIB header) and reads anything else as plain text.
 */
package com.adventnet.zoho.search.compressor.handler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

public class CompressorClient {

	private static final Logger LOGGER = Logger.getLogger(CompressorClient.class.getName());

	public byte[] compress(String value) throws IOException {
		return compress(value, "GZIP");
	}

	public byte[] compress(String value, String algorithm) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		boolean isZlib = "ZLIB".equalsIgnoreCase(algorithm) || "DEFLATE".equalsIgnoreCase(algorithm);
		if (!isZlib && !"GZIP".equalsIgnoreCase(algorithm)) {
			LOGGER.log(Level.FINEST, "Codec {0} is written as GZIP", new Object[]{algorithm});
		}
		try (OutputStream out = isZlib ? new DeflaterOutputStream(bytes) : new GZIPOutputStream(bytes)) {
			out.write(value.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	public String deCompressAuto(byte[] data) throws IOException {
		if (data.length >= 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
			return readFully(new GZIPInputStream(new ByteArrayInputStream(data)));
		}
		if (data.length >= 2 && (data[0] & 0x0f) == 8 && (((data[0] & 0xff) << 8) | (data[1] & 0xff)) % 31 == 0) {
			try {
				return readFully(new InflaterInputStream(new ByteArrayInputStream(data)));
			} catch (IOException e) {
				LOGGER.log(Level.FINEST, "Not ZLIB data, read as text");
			}
		}
		return new String(data, StandardCharsets.UTF_8);
	}

	private static String readFully(InputStream in) throws IOException {
		try (InputStream input = in) {
			return new String(input.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
