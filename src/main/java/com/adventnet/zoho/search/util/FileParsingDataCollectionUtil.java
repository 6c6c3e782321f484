/*
 * Records file-parsing and OCR measurements through the component's stats client as global
 * counters and averages, plus one key-value record per call logged under a category ("tika",
 * "tikaocr" or "fileparsing"). Each public method is its own entry point, and the two shorter OCR
 * overloads fill in defaults and delegate to the full one. The store name must parse as a long. In
 * the image and OCR methods a parse failure is caught and logged, so only the record is lost. In
 * the write-time method it propagates to the caller.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.fileparser.object.ImageProcessingConfig;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.stats.handler.StatsClient;
import com.adventnet.zoho.search.stats.object.MIStatsENUM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileParsingDataCollectionUtil
{

  /**
   * Messages go to the logger named after DataCollectionUtil, not after this class.
   */
  private static final Logger LOGGER = Logger.getLogger(DataCollectionUtil.class.getName());

  /**
   * Bumps the image present/absent counters first, then builds and logs a "tika" record; failures
   * while building or logging the record are logged, not thrown.
   */
  public static void collectFileImageInformation(String serviceName, String storeName,
      String fileType, String detectedMime, long getParserTime, String parentMimeType,
      int totalImages, long timeTakenForParsing, String resourceId, Exception exception,
      int bytesWritten, int extractedLinksCount) throws Exception
  {
    // One timestamp is shared by both counter updates, so the root and per-file-type counts land
    // at the same instant.
    long time = System.currentTimeMillis();

    // This is to mark the presence of atleast one image
    StatsClient stats = ZSComponent.getStatsClient();
    // Any count of 0 or below, including -1, is counted as absent. These counters run before the
    // try, so they are recorded even if the store name is not numeric.
    if (totalImages > 0) {
      stats.sum(MIStatsENUM.ScopeConstants.GLOBAL, "root.image.file.present", time, 1.0);
      stats.sum(MIStatsENUM.ScopeConstants.GLOBAL, "image.file.present." + fileType, time, 1.0);
    } else {
      stats.sum(MIStatsENUM.ScopeConstants.GLOBAL, "root.image.file.absent", time, 1.0);
      stats.sum(MIStatsENUM.ScopeConstants.GLOBAL, "image.file.absent." + fileType, time, 1.0);
    }
    try {
      HashMap<String, Object> dataMap = new HashMap<>();
      // A non-numeric store name throws NumberFormatException here; it is caught below and the
      // whole record is skipped.
      long storeNameNumber = Long.parseLong(storeName);

      dataMap.put("serviceName", serviceName);
      dataMap.put("storename", storeNameNumber);
      dataMap.put("userSuppliedFileType", fileType);
      dataMap.put("detectedMimeType", detectedMime);
      dataMap.put("getParserTime", getParserTime);
      dataMap.put("actualMimeType", parentMimeType);
      dataMap.put("timeTakenForParsing", timeTakenForParsing);
      dataMap.put("resourceId", resourceId);
      dataMap.put("bytesWritten", bytesWritten);
      dataMap.put("extractedLinksCount", extractedLinksCount);
      if (exception != null) {
        dataMap.put("zsexception", exception.getClass().getSimpleName());
      }
         // -1 is stored as 0, so -1 becomes 0; any other value, including other negatives, is
         // stored as given.
         if (totalImages != -1) {
      	 dataMap.put("totalImages", totalImages);
         } else {
            dataMap.put("totalImages", 0);
         }
      stats.log("tika", dataMap);
    } catch (Exception ex) {
      LOGGER.log(Level.SEVERE, "Exception while producing message to logs", ex);
    }
  }

  public static void collectOCRInformation(String serviceName, String storeName,
      String fileType, int totalImages, long timeTakenForParsing, long[] timeTakenForOCR, String resourceId,
      Exception[] imageExceptionList, Exception parseException) throws Exception
  {
    // Uses "NA" for the detected type and -1 for the parser time, width, height and largest-image
    // OCR time. The -1 OCR time makes the full method write plain width/height keys.
    collectOCRInformation(serviceName, storeName, fileType, "NA", -1L, totalImages,
        timeTakenForParsing, timeTakenForOCR, resourceId, imageExceptionList, parseException, -1, -1, -1L);
  }

  public static void collectOCRInformation(String serviceName, String storeName,
		String fileType, int totalImages, long timeTakenForParsing, long[] timeTakenForOCR, String resourceId,
		Exception[] imageExceptionList, Exception parseException, int width, int height) throws Exception
  {
	  // Same defaults as the shorter overload, but the caller's width and height are kept.
	  collectOCRInformation(serviceName, storeName, fileType, "NA", -1L, totalImages, timeTakenForParsing,
			  timeTakenForOCR, resourceId, imageExceptionList, parseException, width, height, -1L);
  }

  public static void collectOCRInformation(String serviceName, String storeName,
      String fileType, String detectedType, long getParserTime, int totalImages, long timeTakenForParsing, long[] timeTakenForOCR,
      String resourceId, Exception[] imageExceptionList, Exception parseException, int width,
      int height, long largestImageOCRTime) throws Exception
  {

    // Compute total OCR time taken for the images of the file
    long time = 0;
    // Per-image times are summed, so {120, 80} gives 200. A null array throws here, outside the
    // try, and reaches the caller.
    for (long t : timeTakenForOCR) {
      time += t;
    }

    try {
      long storeNameNumber = Long.parseLong(storeName);
      HashMap<String, Object> dataMap = new HashMap<>();
      dataMap.put("serviceName", serviceName);
      dataMap.put("storename", storeNameNumber);
      dataMap.put("userSuppliedFileType", fileType);
      dataMap.put("detectedFileType", detectedType);
      dataMap.put("getParserTime", getParserTime);
      dataMap.put("totalTimeTakenForOCR", time);
      dataMap.put("totalTimeTakenForParsing", timeTakenForParsing);
      dataMap.put("totalImages", totalImages);
      dataMap.put("resourceId", resourceId);

      List<String> zlList = new ArrayList<>();

      // Null entries are skipped, so [null, an IOException] gives ["IOException"]. The list key is
      // added only when at least one name was collected.
      for (int i = 0; i < imageExceptionList.length; i++) {
        if (imageExceptionList[i] != null) {
          zlList.add(imageExceptionList[i].getClass().getSimpleName());
        }
      }
      if (zlList.size() != 0) {
        dataMap.put("zsimageexceptionslist", zlList);
      }

      if (parseException != null) {
        dataMap.put("zsexception", parseException.getClass().getSimpleName());
      }

      // -1 means no largest-image timing was given; the dimensions are then stored under generic
      // keys instead of largest-image keys.
      if (largestImageOCRTime != -1L) {
        dataMap.put("largestImageWidth", width);
        dataMap.put("largestImageHeight", height);
        dataMap.put("largestImageOCRTime", largestImageOCRTime);
      } else {
        dataMap.put("width", width);
        dataMap.put("height", height);
      }
      ZSComponent.getStatsClient().log("tikaocr", dataMap);
    } catch (Exception ex) {
      LOGGER.log(Level.SEVERE, "Exception while producing message to logs", ex);
    }
    // The averages and sums below run after the try, so they are recorded even when the "tikaocr"
    // record failed.
    long current = System.currentTimeMillis();
    StatsClient stats = ZSComponent.getStatsClient();
    stats.average(MIStatsENUM.ScopeConstants.GLOBAL, "root.time.ocr.parsing", current, time);
    stats.average(MIStatsENUM.ScopeConstants.GLOBAL, "time.ocr.parsing." + serviceName, current, time);

    // Adds totalImages exactly as passed, with no adjustment for negative values.
    stats.sum(MIStatsENUM.ScopeConstants.GLOBAL, "root.images.ocr.processed", current, totalImages);
    stats.sum(MIStatsENUM.ScopeConstants.GLOBAL, "images.ocr.processed." + serviceName, current, totalImages);

  }

  public static void collectCommonDFSWriteTime(String serviceName, String storeName,
      String documentId, long overallTimeTaken, long parsingTime, long copyFromParentTime,
      long dfsStreamCloseTime, long dbUpdateTime, long dfsDeleteTime,
      ImageProcessingConfig imageProcessingConfig, int bytesWritten) throws Exception
  {
    // There is no try here, so a non-numeric store name or a null config throws to the caller and
    // nothing is logged.
    long storeNameNumber = Long.parseLong(storeName);
    HashMap<String, Object> dataMap = new HashMap<>();
    dataMap.put("serviceName", serviceName);
    dataMap.put("storeName", storeNameNumber);
    dataMap.put("withOCR", imageProcessingConfig.isDoOCR());
    dataMap.put("withObjectDetection", imageProcessingConfig.isDoObjectDetection());
    dataMap.put("withImageDetection", imageProcessingConfig.isDoDetectImages());
    dataMap.put("overallTimeTaken", overallTimeTaken);
    dataMap.put("parsingTime", parsingTime);
    dataMap.put("copyFromParentTime", copyFromParentTime);
    dataMap.put("dfsStreamCloseTime", dfsStreamCloseTime);
    dataMap.put("dbUpdateTime", dbUpdateTime);
    dataMap.put("dfsDeleteTime", dfsDeleteTime);
    dataMap.put("resourceId", documentId);
    dataMap.put("bytesWritten", bytesWritten);
    StatsClient stats = ZSComponent.getStatsClient();
    stats.log("fileparsing", dataMap);
  }

}
