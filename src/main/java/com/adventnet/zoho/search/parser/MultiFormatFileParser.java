/*
 * Delegates parsing of one file to the FileParserClient fetched from ZSComponent on every call,
 * passing names, streams, type and image settings through unchanged.
 */
package com.adventnet.zoho.search.parser;

import com.adventnet.zoho.search.fileparser.handler.FileParserClient;
import com.adventnet.zoho.search.fileparser.object.ImageProcessingConfig;
import com.adventnet.zoho.search.internal.ZSComponent;

import java.io.InputStream;
import java.io.OutputStream;

public class MultiFormatFileParser {

    public ParsedMeta parseFile(String serviceName, String storeName, String dfsFileName,
            InputStream inStream, OutputStream outStream,
            String fileType, ImageProcessingConfig imageProcessingConfig) throws Exception {

        FileParserClient fileParserClient = ZSComponent.getFileParserClient();
        // The cast throws ClassCastException if the client returns anything other than a
        // ParsedMeta.
        return (ParsedMeta) fileParserClient.parse(serviceName, storeName, dfsFileName,
                inStream, outStream, fileType, imageProcessingConfig);
    }
}
