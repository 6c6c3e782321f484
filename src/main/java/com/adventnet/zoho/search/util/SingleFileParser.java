/*
 * Parses one file through MultiFormatFileParser, writes the parsed output gzip-compressed into the
 * caller's stream, and returns the one result in a single-element list. The output is layered as
 * caller stream, then the gzip stream from ZSParserUtil, then a buffered stream whose close does
 * nothing. The finally block tears these layers down in order. The input stream is always closed
 * here, while the caller's output stream is only finished, never closed.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.fileparser.object.ImageProcessingConfig;
import com.adventnet.zoho.search.parser.MultiFormatFileParser;
import com.adventnet.zoho.search.parser.ParsedMeta;
import com.adventnet.zoho.search.parser.ParserException;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SingleFileParser {
	
	private static final Logger LOGGER = Logger.getLogger(SingleFileParser.class.getName());

	public List<ParsedMeta> parseFile(String serviceName, String storeName, String dfsFileName, InputStream inStream,
			OutputStream outStream, String fileExtension, ImageProcessingConfig imageProcessingConfig)
			throws Exception {
		GZIPOutputStream gzipOutStream = ZSParserUtil.getGzipOutputStream(storeName, outStream);
		// close is a no-op, so whoever closes this wrapper leaves the gzip stream and the caller's
		// stream open.
		BufferedOutputStream bufferedOutStream = new BufferedOutputStream(gzipOutStream) {
			@Override
			public void close() {
				// NOP
			}
		};
		ParsedMeta parsedMeta;
		try {
			MultiFormatFileParser multiFormatFileParser = new MultiFormatFileParser();
			// Text and HTML inputs are read as gzip data and unwrapped here; other formats are
			// passed raw with a lowercased extension. The match is exact, so "TXT" takes the raw
			// branch.
			if (fileExtension.equals("txt") || fileExtension.equals("text") || fileExtension.equals("htm")
					|| fileExtension.equals("html")) {
				parsedMeta = multiFormatFileParser.parseFile(serviceName, storeName, dfsFileName, new GZIPInputStream(inStream),
						bufferedOutStream, fileExtension, imageProcessingConfig);
			} else {
				parsedMeta = multiFormatFileParser.parseFile(serviceName, storeName, dfsFileName, inStream, bufferedOutStream,
						fileExtension.toLowerCase(), imageProcessingConfig);
			}
			parsedMeta.setFileName("contents");
		} catch (Exception e) {
			// Any failure is rethrown as ParserException code 13, carrying the original
			// exception's simple class name and the exception itself as cause.
			throw new ParserException(13, e.getClass().getSimpleName(), e);
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (final Exception e) {
				LOGGER.log(Level.WARNING, "Error closing the inStream : ", e);
			}
			// The buffer is flushed before gzip is finished, because bytes still in the buffer
			// would otherwise be left out of the compressed output.
			try {
				bufferedOutStream.flush();
				bufferedOutStream.close();
			} catch (final Exception e) {
				LOGGER.log(Level.WARNING, "Error closing the bufferedOutStream : ", e);
			}
			// finish writes the gzip trailer without closing outStream, which leaves the caller's
			// stream usable afterward.
			try {
				if (gzipOutStream != null) {
					gzipOutStream.flush();
					gzipOutStream.finish();
				}
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Error closing the gzipOutStream : ", ex);
			}
		}
		return Collections.singletonList(parsedMeta);
	}
}
