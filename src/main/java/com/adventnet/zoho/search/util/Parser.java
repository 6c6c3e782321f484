/*
 * Parses the entries of an incoming zip into a new zip written to the caller's output stream, then
 * carries over the entries of an existing stored zip that were not replaced. parse drives the
 * steps in order. parseAndGetUpdatedFileList writes the parsed entries and returns the names it
 * handled. getExistingDFSStream opens the old zip, and addOldFileEntries copies the remaining old
 * entries. Per-entry parse failures are gathered in one list and turned into a single exception
 * only after both zips have been processed. As a result, the output holds every entry that could
 * be written even when parse then throws.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.fileparser.object.ImageProcessingConfig;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.index.FileObject;
import com.adventnet.zoho.search.parser.MultiFormatFileParser;
import com.adventnet.zoho.search.parser.ParsedMeta;
import com.adventnet.zoho.search.parser.ParserException;
import com.adventnet.zoho.search.parser.ZeroByteFileException;
import com.adventnet.zoho.search.parser.ZipBombFoundException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Parser {

	private static final Logger LOGGER =  Logger.getLogger(Parser.class.getName());
	private static final int BUFFER_LENGTH = 4096;
	
	/**
	 * Returns the metadata of the parsed entries. modifiedFileOutputStream is finished as a zip
	 * but not closed, so the caller still owns it.
	 */
	public List<ParsedMeta> parse(String serviceName, String storeName, String dfsFileName,InputStream docInputStream, OutputStream modifiedFileOutputStream, HashMap fileFieldvsExtensionMap, FileObject oldFileObject, ImageProcessingConfig imageProcessingConfig) throws Exception{
		
		// The service name is replaced by its category name before anything else, and every later
		// call receives the replaced value.
		serviceName = SearchGridUtil.getServiceCategoryName(serviceName);
		
		ZipInputStream dfsZipInputStream = null;
		BufferedInputStream dfsBufferedInputStream = null;
		FSClient dfsReadClient = null;
		ZipOutputStream dfsZipOutputStream = new ZipOutputStream(modifiedFileOutputStream);
		
		boolean isParsedFileNewModel = ZSParserUtil.isParsedFileNewModel(storeName);
		// For stores not using the new parsed-file model, level 0 turns deflate compression off
		// for the output zip.
		if(!isParsedFileNewModel)
			dfsZipOutputStream.setLevel(0);
				
		long start = 0;
		List<ParsedMeta> parsedMetaList = null;
		start = System.currentTimeMillis();
		ParsedDetails parsedDetails;
		try{
			ArrayList<Exception> exceptionCollector = new ArrayList<>();
			parsedDetails = parseAndGetUpdatedFileList(serviceName, storeName, dfsFileName, docInputStream, dfsZipOutputStream, exceptionCollector, fileFieldvsExtensionMap, imageProcessingConfig);
			parsedMetaList = parsedDetails.parsedMetaList;
			LOGGER.log(Level.FINE, "Time taken for parsing & writing new entries {0}",(System.currentTimeMillis() - start));
			start = System.currentTimeMillis();
			// With no old FileObject, the output holds only the newly parsed entries.
			if(oldFileObject != null) {
				dfsReadClient = DFSUtil.getFSClient(storeName, serviceName, oldFileObject.getDfsBlockId(), oldFileObject.getSubDir());
				try {
				    dfsZipInputStream = getExistingDFSStream(dfsZipInputStream, dfsReadClient, storeName, serviceName, dfsFileName, dfsBufferedInputStream, oldFileObject);
				}
				catch(ZipBombFoundException e) {
				    // A zip bomb in the old file is recorded for the store and collected.
				    // dfsZipInputStream then stays null, so addOldFileEntries copies nothing.
				    IndexUtil.addToLockedAccountDetailsTable(storeName, "45", System.currentTimeMillis(), serviceName, 0L, (byte)1);
				    exceptionCollector.add(e);
				}
				addOldFileEntries(dfsZipOutputStream, dfsZipInputStream, parsedDetails.parsedFileList, fileFieldvsExtensionMap, serviceName);
			}
			LOGGER.log(Level.FINE, "Time taken for updating old entries {0}",(System.currentTimeMillis() - start));
                        // This runs after the old entries are copied, so a thrown parse error
                        // still leaves a complete output zip.
                        handleParseException(serviceName, storeName, dfsFileName, exceptionCollector);
		}
		finally{
			try {
				if(dfsZipInputStream != null) {
					dfsZipInputStream.close();
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception closing dfsZipInputStream. ", e);
			}
			try {
				if(dfsZipOutputStream != null) {
					dfsZipOutputStream.flush();					
					// finish writes the zip's central directory without closing the underlying
					// stream; it runs even when parsing threw, so the output stays a readable zip.
					dfsZipOutputStream.finish();					
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception closing dfsZipOutputStream. ", e);
			}
			try {
				if(dfsReadClient != null) {
					dfsReadClient.close();
				}
			} catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception in returning DFSClient. ", e);
			}
			try{
				if(dfsBufferedInputStream != null)
					dfsBufferedInputStream.close();
			}catch (Exception e){
				LOGGER.log(Level.FINE, "Exception closing bufferedDfsInputStream. ", e);
			}
		}
		return parsedMetaList;
	}
		
	/**
	 * Throws only when at least one exception was collected. The message joins every message, each
	 * prefixed with two spaces, and the error code is that of the last ParserException in the
	 * list.
	 */
	private void handleParseException(String serviceName, String storeName, String dfsFileName, ArrayList<Exception> parseException) throws Exception {
		String message = "";
                int errorCode = 13;
		if(parseException.size() > 0) {
			Iterator iter = parseException.iterator();
			while(iter.hasNext()) {
				Exception e = (Exception) iter.next();
				if(e instanceof ParserException) {
                                    ParserException parserException = (ParserException) e;
                                    errorCode = parserException.getErrorCode();
                                }
                                else {
                                    LOGGER.log(Level.SEVERE, "Unknown Exception while processing the file", e);
                                }
				message += "  " + e.getMessage();
			}
			// Example: codes 5 then 21 give errorCode 21 and a ZeroByteFileException, while codes
			// 21 then 5 give a plain ParserException. With no ParserException, errorCode stays 13.
			if (errorCode == 21) {
                            throw new ZeroByteFileException(serviceName, storeName, dfsFileName, message);
                        }
			throw new ParserException(serviceName, storeName, dfsFileName, message);
		}		
	}
	
	/**
	 * Returns every entry name that counts as handled, plus the metadata of parsed entries. A
	 * ParserException on one entry is collected and the loop continues. Any other exception ends
	 * the loop; it is logged and collected, and partial lists are returned.
	 */
	private ParsedDetails parseAndGetUpdatedFileList(String serviceName, String storeName, String dfsFileName, InputStream dfsInputStream, ZipOutputStream dfsZipOutputStream, ArrayList<Exception> exceptionCollector, HashMap fileFieldvsExtensionMap, ImageProcessingConfig imageProcessingConfig) throws Exception {
		ArrayList<String> updatedFilesList = new ArrayList<>();
		ArrayList<ParsedMeta> parsedMetaDataList = new ArrayList<>();
		ZipEntry inputZipEntry = null;		
		
		// close is overridden to do nothing, so try-with-resources does not close the caller's
		// docInputStream.
		try(ZipInputStream serviceZipInputStream = new ZipInputStream( new BufferedInputStream(dfsInputStream)){
					@Override
					public void close() {
						//do nothing
					}
				}) {
			while ( serviceZipInputStream != null && (inputZipEntry = serviceZipInputStream.getNextEntry()) != null ){
				
				// Both config flags are read again for each entry, inside the loop.
				boolean enableZeroByteFileSizeNotAllowing = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-not-allowing-zerobyte-entries", "false"));  
				
				String newEntryName=inputZipEntry.getName();
				// A zero-byte entry writes nothing but is still listed, so no old copy of that
				// name is carried over either.
				if(enableZeroByteFileSizeNotAllowing && inputZipEntry.getSize() == 0){
					updatedFilesList.add(newEntryName);
					continue;
				}
				LOGGER.log(Level.FINEST,"New Zip Entry = {0}, Zip Entry size {1}",new Object[]{newEntryName,inputZipEntry.getSize()});
				String fileExtension = getFileExtension(fileFieldvsExtensionMap, newEntryName);

				boolean supportedFileFormat = (SearchGridUtil.isFileFormatSupported(fileExtension) || SearchGridUtil.isSupportedImageFormat(fileExtension) || SearchGridUtil.isSupportedCompressionFormat(fileExtension));
				boolean enableFileFormatCheck = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName+"-enable-fileformat-check-for-zipfiles", "false"));
			
				// When the format check is enabled, only supported formats are parsed
				if(enableFileFormatCheck & supportedFileFormat  || !enableFileFormatCheck) {
				
					ZipEntry outputZipEntry = new ZipEntry(newEntryName);
					dfsZipOutputStream.putNextEntry(outputZipEntry);					
					// The wrapper's close is a no-op, so closing it after each entry leaves
					// dfsZipOutputStream open for the next entry.
					BufferedOutputStream bufferedDfsZipOutputStream = new BufferedOutputStream(dfsZipOutputStream){
								@Override
								public void close() {
									//Do not close the stream
								}														
							};
					try{
						MultiFormatFileParser multiFormatFileParser = new MultiFormatFileParser();
						ParsedMeta parsedMeta = multiFormatFileParser.parseFile(serviceName, storeName, dfsFileName, serviceZipInputStream, bufferedDfsZipOutputStream, getFileExtension(fileFieldvsExtensionMap, newEntryName).toLowerCase(), imageProcessingConfig);
						
						if(parsedMeta != null) {
							parsedMeta.setFileName(newEntryName); 
							parsedMetaDataList.add(parsedMeta);
							// Write links content to separate ZIP entry
							String extractedLinks = parsedMeta.getExtractedLinks();
							if (extractedLinks != null && !extractedLinks.trim().isEmpty()) {
								// The buffered parsed bytes must reach the current entry before
								// putNextEntry starts the links entry; otherwise they would land
								// in the links file.
								bufferedDfsZipOutputStream.flush();
								
								// Create a new ZIP entry for links file in _zs_links directory within DFS block zip
								String linksEntryName = "_zs_links/" + newEntryName;
								ZipEntry linksZipEntry = new ZipEntry(linksEntryName);
								dfsZipOutputStream.putNextEntry(linksZipEntry);
								
								// Write the extracted links
								dfsZipOutputStream.write(extractedLinks.getBytes());
								dfsZipOutputStream.closeEntry();
								
								// Add links entry name to parsed files list for tracking
								updatedFilesList.add(linksEntryName);
								
								LOGGER.log(Level.INFO, "Written links to separate ZIP entry: {0}", linksEntryName);
							}
						}
						else {
							LOGGER.log(Level.WARNING, "Parsed Meta object is null for storeName - {0} serviceName - {1} docID - {2} fileName - {3} ", new Object[]{storeName, serviceName, dfsFileName, newEntryName});
						}
					}									

					catch(ParserException e){
						LOGGER.log(Level.FINE,"Exception while reading/parsing modified files input stream. Collecting them to throw later ", e);
						exceptionCollector.add(e);
					}									
													
					finally{
						// The name is listed even when parsing threw a ParserException, so the
						// stale old entry is still left out of the result.
						updatedFilesList.add(newEntryName);
						bufferedDfsZipOutputStream.flush();
						bufferedDfsZipOutputStream.close();
					}
				}
			}						
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while reading/parsing modified files input stream. ", e);
			exceptionCollector.add(e);
		}
		
		ParsedDetails parsedFileDetails = new ParsedDetails(updatedFilesList, parsedMetaDataList);
		return parsedFileDetails;
	}
	
	/**
	 * The map's value takes precedence, turned into a string with "" + value. Otherwise the text
	 * after the last dot is used only if it is a supported document, image or compression format,
	 * and "Unknown" is returned in every other case.
	 */
	private String getFileExtension(HashMap fileFieldvsExtensionMap, String newEntryName) throws Exception {
		if(fileFieldvsExtensionMap != null && fileFieldvsExtensionMap.containsKey(newEntryName)) {
			String fileExtension = ""+fileFieldvsExtensionMap.get(newEntryName);
			return fileExtension;
		}

		int indexOf = newEntryName.lastIndexOf(".");
		// Requiring index 1 or more ignores a leading dot. Example: "a.pdf" gives "pdf" when that
		// format is supported, while ".pdf" gives "Unknown".
		if(indexOf >= 1) {
			String fileExtension = newEntryName.substring(indexOf + 1);
			if(SearchGridUtil.isFileFormatSupported(fileExtension) || SearchGridUtil.isSupportedImageFormat(fileExtension) || SearchGridUtil.isSupportedCompressionFormat(fileExtension)) {
				return fileExtension;	
			}
		}
		
		return "Unknown";
	}

	/**
	 * Opens the old file, decrypting it if needed, and optionally checks its size and entries
	 * first. A zip bomb is thrown as is; any other failure is logged and rethrown.
	 */
	private ZipInputStream getExistingDFSStream(ZipInputStream dfsZipInputStream, FSClient dfsReadClient, String storeName, String serviceName, String dfsFileName, BufferedInputStream dfsBufferedInputStream, FileObject fileObject) throws ZipBombFoundException {
		try {
			InputStream dfsInputStream;
			long time = System.currentTimeMillis();
			// Reads the old file by name and block id. The stream is decrypted before any check or
			// zip reading when the FileObject is marked encrypted.
			dfsInputStream = dfsReadClient.read(dfsFileName, fileObject.getDfsBlockId(), false, true);
			if(fileObject.isEncrypted()) {
			    dfsInputStream = SearchEARUtil.getDecryptedInputStream(storeName, dfsInputStream);
			}
			dfsBufferedInputStream = new BufferedInputStream(dfsInputStream);
			if(Boolean.parseBoolean(SearchGridUtil.getConfValue("is-zip-bomb-validation-enabled", "false"))) {
			    try {
			        // The validation reads from the same buffered stream that the ZipInputStream
			        // wraps afterwards.
			        SearchGridUtil.verifyZipFileSizeAndEntries(dfsBufferedInputStream);
			    } catch (ZipBombFoundException e) {
			        LOGGER.log(Level.SEVERE, "Possible zip bomb found exception for {0} {1} {2} {3}", new Object[]{storeName, serviceName, dfsFileName, e});
			        // An alert mail is sent before the zip bomb exception propagates to parse.
			        MailUtil.sendZipBombAlertMail(storeName, serviceName, dfsFileName);
			        throw e;
			    }
			}
			dfsZipInputStream = new ZipInputStream(dfsBufferedInputStream);			
			time = (System.currentTimeMillis() - time);
			DataCollectionUtil.miCommonDFSConnectionTime(serviceName, time);
			LOGGER.log(Level.FINE, "Time taken for connecting the dfs client {0}", new Object[]{time});
		} catch (ZipBombFoundException e) {
			throw e;
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Error while opening the old(existing) file for reading. ", e);
			// Every other failure, including decryption, becomes a RuntimeException. It is not
			// collected, so parse ends without running handleParseException.
			throw new RuntimeException("Exception while opening the old file", e);
		}

		return dfsZipInputStream;
	}

	/**
	 * Copies, in 4096-byte chunks, each old entry not already written. When the summary format is
	 * 3, entries named in fileFieldvsExtensionMap are dropped as well. A failure is logged and
	 * rethrown.
	 */
	private void addOldFileEntries(ZipOutputStream dfsZipOutputStream, ZipInputStream dfsZipInputStream, List<String> updatedFilesList, HashMap fileFieldvsExtensionMap, String serviceName) {
		try {
			ZipEntry dfsZipEntry = null;
			// The summary format is read once per call. A non-numeric value ends up in the
			// RuntimeException below, before any entry is copied.
			int summaryFileFormat = Integer.parseInt(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.summaryFileFormatCode));
			while (dfsZipInputStream != null && (dfsZipEntry =dfsZipInputStream.getNextEntry()) != null){
				String zipEntryName = dfsZipEntry.getName();
				// Example: if "a.txt" was parsed anew it is in updatedFilesList and skipped. With
				// summary format 3, any name that is a key in fileFieldvsExtensionMap is skipped
				// too.
				if(!updatedFilesList.contains(zipEntryName) && !(summaryFileFormat == 3 && fileFieldvsExtensionMap.containsKey(zipEntryName))){
					ZipEntry outputZipEntry = new ZipEntry(zipEntryName);
					// putNextEntry also closes the entry written before it, so no explicit
					// closeEntry is needed between copies.
					dfsZipOutputStream.putNextEntry(outputZipEntry);
					byte[] buffer = new byte[BUFFER_LENGTH];
					int c = 0;
					while((c = dfsZipInputStream.read(buffer, 0, BUFFER_LENGTH)) != -1){
						dfsZipOutputStream.write(buffer, 0, c);
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while writing copying old files. ", e);
			throw new RuntimeException("Exception while copying old files", e);
		}
	}
	
        /**
         * Pairs the handled entry names, which addOldFileEntries uses to skip old copies, with the
         * metadata list that parse returns.
         */
        static class ParsedDetails {
		List<String> parsedFileList;
		List<ParsedMeta> parsedMetaList;
		
		public ParsedDetails(ArrayList<String> parsedFileList, List<ParsedMeta> parsedMetaList) {
			this.parsedFileList=parsedFileList;
			this.parsedMetaList=parsedMetaList;			
		}
	}
}
