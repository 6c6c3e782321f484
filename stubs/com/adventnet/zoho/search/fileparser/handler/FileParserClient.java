/*
 * Stand-in for the search grid's file parsing client. Apache Tika does the work: the
 * AutoDetectParser (with whatever Tika parser modules are on the class path) writes the text of
 * the input to the output stream as UTF-8 and fills a ParsedMeta with the document's metadata,
 * its links, its image size and whether it is or embeds an image. Text in images is recognised
 * only where Tika's OCR parser and the tesseract program are installed.
 */
package com.adventnet.zoho.search.fileparser.handler;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.tika.extractor.EmbeddedDocumentExtractor;
import org.apache.tika.extractor.ParsingEmbeddedDocumentExtractor;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.metadata.TIFF;
import org.apache.tika.metadata.TikaCoreProperties;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.apache.tika.sax.BodyContentHandler;
import org.apache.tika.sax.Link;
import org.apache.tika.sax.LinkContentHandler;
import org.apache.tika.sax.TeeContentHandler;
import org.xml.sax.ContentHandler;

import com.adventnet.zoho.search.fileparser.object.ImageProcessingConfig;
import com.adventnet.zoho.search.parser.ParsedMeta;

public class FileParserClient {

	private static final Logger LOGGER = Logger.getLogger(FileParserClient.class.getName());

	private final Parser parser = new AutoDetectParser();

	public Object parse(String serviceName, String storeName, String fileName, InputStream inStream, OutputStream outStream,
			String fileType, ImageProcessingConfig imageProcessingConfig) throws Exception {
		Metadata metadata = new Metadata();
		if (fileType != null && !fileType.isEmpty()) {
			metadata.set(TikaCoreProperties.RESOURCE_NAME_KEY, fileName + "." + fileType);
		}
		boolean[] embedsImage = new boolean[1];
		ParseContext context = new ParseContext();
		context.set(Parser.class, parser);
		context.set(EmbeddedDocumentExtractor.class, new ParsingEmbeddedDocumentExtractor(context) {
			@Override
			public void parseEmbedded(InputStream stream, ContentHandler handler, Metadata embedded, boolean outputHtml) throws org.xml.sax.SAXException, java.io.IOException {
				String type = embedded.get(Metadata.CONTENT_TYPE);
				if (type != null && type.startsWith("image/")) {
					embedsImage[0] = true;
				}
				super.parseEmbedded(stream, handler, embedded, outputHtml);
			}
		});

		Writer writer = new OutputStreamWriter(outStream, StandardCharsets.UTF_8);
		LinkContentHandler linkHandler = new LinkContentHandler();
		parser.parse(inStream, new TeeContentHandler(new BodyContentHandler(writer), linkHandler), metadata, context);
		writer.flush();

		ParsedMeta parsedMeta = new ParsedMeta();
		for (String name : metadata.names()) {
			parsedMeta.set(name, metadata.get(name));
		}
		String contentType = metadata.get(Metadata.CONTENT_TYPE);
		boolean isImage = contentType != null && contentType.startsWith("image/");
		if (imageProcessingConfig != null && imageProcessingConfig.isDoDetectImages()) {
			parsedMeta.setContainsImage(isImage || embedsImage[0]);
		}
		parsedMeta.setWidth(toInt(metadata.get(TIFF.IMAGE_WIDTH)));
		parsedMeta.setHeight(toInt(metadata.get(TIFF.IMAGE_LENGTH)));
		List<Link> links = linkHandler.getLinks();
		if (!links.isEmpty()) {
			StringBuilder linkText = new StringBuilder();
			for (Link link : links) {
				linkText.append(link.getUri()).append('\n');
			}
			parsedMeta.setExtractedLinks(linkText.toString());
			parsedMeta.setExtractedLinksCount(links.size());
		}
		LOGGER.log(Level.FINE, "Parsed {0} of type {1} for {2} {3}: {4}", new Object[]{fileName, contentType, serviceName, storeName, parsedMeta});
		return parsedMeta;
	}

	private static int toInt(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
