package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.fileparser.object.ImageProcessingConfig;
import com.adventnet.zoho.search.parser.ParsedMeta;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

/**
 *  This is an Abstract class which is extended by all the
 *  doc parsers.
 * 
 */

public abstract class DocParser {

    /**
     * Every subclass must implement this form, while the extension map overload is optional.
     */
    public abstract List<ParsedMeta> processAndSaveDoc(String serviceName, String storeName, String dfsFileName, InputStream instream, OutputStream outStream, HashMap cachedData, ImageProcessingConfig imageProcessingConfig) throws Exception;
    
    // Overload taking a file field to extension map; returns null unless overridden
    public List<ParsedMeta> processAndSaveDoc(String serviceName, String storeName, String dfsFileName, InputStream instream, OutputStream outStream, HashMap valueMap, HashMap fileFieldVsExtensionMap, ImageProcessingConfig imageProcessingConfig) throws Exception {
        // Callers of this overload must check for null.
        return null;
    } 

}
