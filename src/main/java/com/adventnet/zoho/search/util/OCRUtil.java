/*
 * Helpers for OCR and image extraction during indexing. Most methods are configuration gates: each
 * reads keys through SearchGridUtil.getConfValue and enables a feature globally, or per service by
 * sampling numeric store names with a modulus, or for listed store names. OCR and image extraction
 * also filter by file type. Other methods start OCRConsumer threads, requeue an image's data as a
 * failed row, pick OCR languages, format detected object names as comma-joined text, build a
 * validation JSON and shrink large images before OCR.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.ocr.messages.OCRFileInfo;
import com.adventnet.zoho.search.parser.OCRConsumer;
import com.zoho.conf.Configuration;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OCRUtil {

	public static final String CONTENTS = "contents";
	private static final Logger LOGGER = Logger.getLogger(OCRUtil.class.getName());

	/**
	 * The global flag wins. Otherwise a false service flag falls back to an exact store-name list,
	 * and a true service flag switches to modulus sampling. With modvalue 10, store "120" is
	 * enabled and "123" is not. The default -1 disables it, and a non-numeric store name throws
	 * NumberFormatException.
	 */
	public static boolean isOCREnabled(String serviceName, String storeName, String fileType) {
		boolean ocrEnabledExtractImages = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-extract-ocr-all", "false"));
		if (!ocrEnabledExtractImages) {
			boolean ocrEnabledForService = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-enable-extract-ocr", "false"));
			if (!ocrEnabledForService) {
				String listOfStorenamesEnabled = SearchGridUtil.getConfValue(serviceName + "-enable-extract-ocr-storenames", "-1");
				String[] storeNames = listOfStorenamesEnabled.split(",");
				for (String enabledStoreName : storeNames) {
					if (enabledStoreName.equals(storeName)) {
						ocrEnabledExtractImages = true;
					}
				}
			} else {
				int storeNameModValue = Integer.parseInt(SearchGridUtil.getConfValue(serviceName + "-modvalue-enabled-ocr-storenames", "-1"));
				if (storeNameModValue == -1) {
					ocrEnabledExtractImages = false;
				} else {
					if ((Long.parseLong(storeName) % storeNameModValue) == 0) {
						ocrEnabledExtractImages = true;
					} else {
						ocrEnabledExtractImages = false;
					}
				}
			}
		}
		if (ocrEnabledExtractImages) { // if enabled flag is true means, have to validate with the filetype
			if (fileType == null) {
				return true;
			}
			// The all-types flag defaults to false here, so by default only listed extensions
			// pass, matched case-insensitively ("PNG" matches "png").
			boolean ocrEnabledExtractImagesForType = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-extract-images-ocr-filetype-all", "false"));
			if (ocrEnabledExtractImagesForType) {
				return true;
			}
			String listOfFileTypes = SearchGridUtil.getConfValue("enable-extract-images-ocr-filetypes", "-1");
			String[] fileTypes = listOfFileTypes.split(",");
			for (String fileExtn : fileTypes) {
				boolean isSupported = fileType.equalsIgnoreCase(fileExtn);
				if (isSupported) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isFileParsingOnSearch(String serviceName, String storeName) {
		String flagName="-fileparsing-searchside";
		return enableFlag(serviceName, storeName, flagName);
	}

	public static boolean isSkipImageParsingTika(String serviceName, String storeName) {
		String flagName = "-imageparsing-skip-stage";
		return enableFlag(serviceName, storeName, flagName);
	}

	/**
	 * Same gate as isOCREnabled without the file-type step, with keys built from flagName. For
	 * service "docs" and "-fileparsing-searchside" it reads "docs-fileparsing-searchside", then
	 * either "docs-fileparsing-searchside-storenames" or
	 * "docs-modvalue-enabled-fileparsing-searchside". A true service flag alone enables nothing;
	 * the modulus must also be set.
	 */
	public static boolean enableFlag(String serviceName, String storeName, String flagName) {
		boolean isEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + flagName, "false"));
		if (!isEnabled) {
			String listOfStorenamesEnabled = SearchGridUtil.getConfValue(serviceName + flagName + "-storenames", "-1");
			String[] storeNames = listOfStorenamesEnabled.split(",");
			for (String enabledStoreName : storeNames) {
				if (enabledStoreName.equals(storeName)) {
					isEnabled = true;
				}
			}
		} else {
			int storeNameModValue = Integer.parseInt(SearchGridUtil.getConfValue(serviceName + "-modvalue-enabled"+ flagName, "-1"));
			if (storeNameModValue == -1) {
				isEnabled = false;
			} else {
				if ((Long.parseLong(storeName) % storeNameModValue) == 0) {
					isEnabled = true;
				} else {
					isEnabled = false;
				}
			}
		}
		return isEnabled;
	}

	/**
	 * Same three-level gate and file-type step as isOCREnabled, read from the image-extraction
	 * keys.
	 */
	public static boolean isImageExtractionEnable(String serviceName, String storeName, String fileType) {
		boolean imageEnabledExtractImages = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-extract-image-all", "false"));
		if (!imageEnabledExtractImages) {
			boolean imageEnabledForService = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-enable-extract-image", "false"));
			if (!imageEnabledForService) {
				String listOfStorenamesEnabled = SearchGridUtil.getConfValue(serviceName + "-enable-extract-image-storenames", "-1");
				String[] storeNames = listOfStorenamesEnabled.split(",");
				for (String enabledStoreName : storeNames) {
					if (enabledStoreName.equals(storeName)) {
						imageEnabledExtractImages = true;
					}
				}
			} else {
				int storeNameModValue = Integer.parseInt(SearchGridUtil.getConfValue(serviceName + "-modvalue-enabled-image-storenames", "-1"));
				if (storeNameModValue == -1) {
					imageEnabledExtractImages = false;
				} else {
					if ((Long.parseLong(storeName) % storeNameModValue) == 0) {
						imageEnabledExtractImages = true;
					} else {
						imageEnabledExtractImages = false;
					}
				}
			}
		}
		if (imageEnabledExtractImages) { // if enabled flag is true means, have to validate with the filetype
			if (fileType == null) {
				return true;
			}
			// Unlike the OCR check, this all-types flag defaults to true, so any file type passes
			// unless the flag is set to false.
			boolean imageEnabledExtractImagesForType = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-extract-images-tika-filetype-all", "true"));
			if (imageEnabledExtractImagesForType) {
				return true;
			}
			String listOfFileTypes = SearchGridUtil.getConfValue("enable-extract-images-tika-filetypes", "-1");
			String[] fileTypes = listOfFileTypes.split(",");
			for (String fileExtn : fileTypes) {
				boolean isSupported = fileType.equalsIgnoreCase(fileExtn);
				if (isSupported) {
					return true;
				}
			}
		}
		return false;
	}

	public static void initOCRConsumer() {
		// Starts one OCRConsumer per configured thread (default 4) and keeps no references, so
		// each call starts another full set.
		int noOfThreads = Integer.parseInt(SearchGridUtil.getConfValue("no-of-ocr-threads", "4"));
		for (int i = 0; i < noOfThreads; i++) {
			OCRConsumer ocrConsumer = new OCRConsumer();
			ocrConsumer.start();
		}
	}

	public static void addToFailedRows(OCRFileInfo.OCRImageInfo ocrImageInfo, boolean failProcessed, int status) throws Exception {
		String serviceCategoryName = SearchGridUtil.getServiceCategoryName(ocrImageInfo.getServiceName());
		// The map is declared raw so that the Integer, Long and Boolean values below can sit
		// beside the String entries.
		HashMap valueMap = convertMapListToHashMap(ocrImageInfo.getDataList());
		valueMap.put("CHANGE_TYPE", 1);
		valueMap.put("CHANGE_TIME", System.currentTimeMillis());
		// The docs and wsdocs categories also carry the original service name, since the category
		// name can differ from it.
		if (serviceCategoryName.equals("docs") || serviceCategoryName.equals("wsdocs")) {
			valueMap.put("DOCS_CHANGE_TYPE", String.valueOf(1));
			valueMap.put("BASE_SERVICE_NAME", ocrImageInfo.getServiceName());
		}
		valueMap.put("FAIL_PROCESSED", failProcessed);
		IndexUtil.addToFailedRows(valueMap, "OCR - In memory queue is full", serviceCategoryName, null, status, ocrImageInfo.getStoreName(), 6);
	}

	public static HashMap<String, String> convertMapListToHashMap(List<OCRFileInfo.MapEntry> listOfMapEntries) {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		// If a key repeats, the later entry overwrites the earlier one.
		for (OCRFileInfo.MapEntry mapEntry : listOfMapEntries) {
			dataMap.put(mapEntry.getKey(), mapEntry.getValue());
		}
		return dataMap;
	}

	public static String getOCRLanguages(HashMap dataMap) {
		String languages;
		if (dataMap.containsKey("OCRLANG")) {
			// Removing the key leaves the caller's map without OCRLANG once the languages are
			// chosen.
			languages = (String) dataMap.remove("OCRLANG");
		} else {
			languages = Configuration.getString("search.ocr.default.language", "eng");
		}
		// An empty value, from the map or from configuration, falls back to "eng"; a null value
		// stored under OCRLANG fails at length().
		if (languages.length() == 0) {
			languages = "eng";
		}
		return languages;
	}

	public static boolean isSeparateFileFieldConfigured(String serviceName, String storeName, String moduleId, String fileFieldName, HashMap valueMap) throws Exception {
		LOGGER.log(Level.FINE, "The objects field for service {0} for fieldname {1}", new Object[]{serviceName, fileFieldName});
		// The field lookup uses the category name rather than the given service name.
		serviceName = SearchGridUtil.getServiceCategoryName(serviceName);
		Set fileFieldList = FieldUtil.getFileFieldList(serviceName, storeName, moduleId);
		// A null field set counts as not configured.
		if (fileFieldList != null && fileFieldList.contains(fileFieldName)) {
			return true;
		}
		return false;
	}

	/**
	 * Every name is followed by a comma, so {"a","b"} gives "a,b," in set iteration order, and an
	 * empty set gives an empty string.
	 */
	public static String convertToCommaSepStr(Set<String> objectsDetected) {
		StringBuilder stringBuilder = new StringBuilder();
		for (String object : objectsDetected) {
			stringBuilder.append(object);
			stringBuilder.append(",");
		}
		return stringBuilder.toString();
	}

	public static String processAndFormatObjText(HashSet<String> objects) {
		StringBuilder stringBuilder = new StringBuilder();
		for (String object : objects) {
			// Spaces are removed before the fixed prefix is added: "red car" becomes
			// "ziao999redcar,".
			object = object.replaceAll(" ", "");
			object = "ziao999" + object;
			stringBuilder.append(object);
			stringBuilder.append(",");
		}
		return stringBuilder.toString();
	}

	public static boolean enableObjectDetection(String serviceName) {
		String confValue = SearchGridUtil.getConfValue("enable-object-detection-" + serviceName, "false");
		return Boolean.parseBoolean(confValue);
	}

	public static boolean isWriteObjectsInFile(String serviceName) {
		String confValue = SearchGridUtil.getConfValue("write-object-data-infile-" + serviceName, "false");
		return Boolean.parseBoolean(confValue);
	}

	public static JSONObject getJSONForValidationCallback(String serviceName, String storeName, JSONObject pkInfo) throws Exception {
		// Generating PKMapping
		String indexType = "user";
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		// The result has the shape {"user":[[{storeKey:storeName},{pk1:v1},...]]}: a single row
		// whose first element names the store under the key configured for the service.
		jsonArray.put(new JSONObject().put(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey), storeName));
		for (String key : pkInfo.keySet()) {
			jsonArray.put(new JSONObject().put(key, pkInfo.get(key)));
		}
		jsonObject.put(indexType, new JSONArray().put(jsonArray));
		return jsonObject;
	}

	/*
      This util method will check whether the image is larger than the max area.
      If so the image will be scaled down by the configured percentage, optionally using bilinear interpolation.
     */
	public static BufferedImage getBufferedImage(BufferedImage bufferedImage) {
		BufferedImage outputImage;
		int width = bufferedImage.getWidth();
		int height = bufferedImage.getHeight();

		int maxWidth = Integer.parseInt(SearchGridUtil.getConfValue("ocr-image-max-width", "1000"));
		int maxHeight = Integer.parseInt(SearchGridUtil.getConfValue("ocr-image-max-height", "1000"));
		// Resizes only when enabled and the pixel area exceeds maxWidth*maxHeight. 2000x1500
		// (3,000,000) exceeds 1000x1000, while 1200x800 (960,000) does not. Only area is compared,
		// so a 5000x100 image is left alone.
		if (Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-image-resizing", "true")) && (width * height) > (maxWidth * maxHeight)) {
			// One pass only: at 10%, 2000x1500 becomes 1800x1350, which can still be over the
			// limit.
			outputImage = getResizedImage(width, height);
			Graphics2D graphics = outputImage.createGraphics();

			if (Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-bilinear-interpolation-for-image-resize", "false"))) {
				graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			}

			// drawImage scales the whole source to fill the smaller target.
			graphics.drawImage(bufferedImage, 0, 0, outputImage.getWidth(), outputImage.getHeight(), null);
			// Releases the graphics context before the image is returned.
			graphics.dispose();
			return outputImage;
		}
		return bufferedImage;
	}

	private static BufferedImage getResizedImage(int imageWidth, int imageHeight) {
		int resizePercentage = Integer.parseInt(SearchGridUtil.getConfValue("ocr-resize-percentage", "10"));
		// Integer division truncates: a height of 15 at 10% loses 150/100 = 1 pixel, leaving 14.
		imageHeight = imageHeight - (imageHeight * resizePercentage) / 100;
		imageWidth = imageWidth - (imageWidth * resizePercentage) / 100;
		// TYPE_INT_BGR has no alpha channel, so transparency in the source is not kept in the
		// output.
		return new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_BGR);
	}
}
