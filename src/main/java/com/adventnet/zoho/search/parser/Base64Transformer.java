/*
 * Packs base64-encoded fields of a JSON object into an in-memory zip and returns the archive as a
 * readable stream. For each key in the map, getOriginalData reads that field's string and wraps it
 * in a decoding stream. The decoded bytes become a zip entry named after the field. Only the map's
 * keys are used; its values are never read.
 */
package com.adventnet.zoho.search.parser;

import com.adventnet.zoho.search.util.ZSParserUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Base64InputStream;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class Base64Transformer
{
	private static final Logger LOGGER=Logger.getLogger(Base64Transformer.class.getName());
	
	public static InputStream getContentStreamForBase64File(HashMap<String,String> fileFieldvsExtensionMap,JSONObject fileObj)throws Exception
	{
			
		ByteArrayOutputStream byteArrayOutputStream = null;
		ZipOutputStream zipOutputStream = null;
		InputStream originalDataStream ;
		
		try
		{	
			byteArrayOutputStream = new ByteArrayOutputStream();
			zipOutputStream = new ZipOutputStream(byteArrayOutputStream);
			
			// Entries follow HashMap key order, so their order in the archive is not fixed.
			for (Iterator iterator = fileFieldvsExtensionMap.keySet().iterator(); iterator.hasNext();) 
			{
				String fieldName = ""+iterator.next();
				originalDataStream = getOriginalData(fieldName,fileObj);	
				
				ZSParserUtil.writeContentInZIPntry(originalDataStream, fieldName, zipOutputStream);
			}					
		}
		finally {
			// The zip stream must be closed before toByteArray, since closing writes the central
			// directory; bytes read earlier would be an incomplete archive.
			if(zipOutputStream!=null) {
					zipOutputStream.close();
			}
			if(byteArrayOutputStream!=null) {
				byteArrayOutputStream.close();
			}
		}
		LOGGER.log(Level.FINER, "Base64Transformer.ContentStream extracted");
		return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
	}
	
	public static InputStream getOriginalData(String fieldName,JSONObject fileFieldObj) throws  Exception
	{
		// JSONObject.getString throws if the field is absent, which aborts the whole archive.
		String encodedData = fileFieldObj.getString(fieldName);
		// Decoding is lazy: the base64 text is only decoded as the zip writer reads it.
		return new Base64InputStream(IOUtils.toInputStream(encodedData));
	
	}
	
}
