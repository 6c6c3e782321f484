/*
 * Runs OCR handling for one image message while holding a lock entry in "ocr_lock_table" keyed by
 * service, store and document id. With the lock held, it resolves the crawl-and-index bean for the
 * service's category, the store and its insert scope, and passes the message to it. Any Throwable
 * is logged and the message is written to the failed rows. The lock entry is removed afterwards
 * only if this call created it.
 */
package com.adventnet.zoho.search.parser;

import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.ocr.messages.OCRFileInfo;
import com.adventnet.zoho.search.util.OCRUtil;
import com.adventnet.zoho.search.util.RedisLock;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OCRProcessor {
    private static final Logger LOGGER = Logger.getLogger(OCRProcessor.class.getName());
    OCRFileInfo.OCRImageInfo ocrImageInfo;

    public OCRProcessor(OCRFileInfo.OCRImageInfo ocrImageInfo) {
        this.ocrImageInfo = ocrImageInfo;
    }

    public void processFile() throws Exception {
        String serviceName = ocrImageInfo.getServiceName();
        String storeName = ocrImageInfo.getStoreName();
        String docId = ocrImageInfo.getDocId();
        LOGGER.log(Level.FINE, "Processing OCR for service {0} storename {1} docId {2} fileDetailsMap {3} cacheFileMap {4} ", new Object[]{serviceName, storeName, docId});
        // For example, service "mail", store "s1" and document "42" give the key "mail_s1_42".
        String redisKeyForLock = serviceName + "_" + storeName + "_" + docId;
        boolean lock = false;
        try {
            // The lock value is the current time in milliseconds as a string. A false result means
            // the document is skipped and logged, without being retried or recorded as failed.
            lock = RedisLock.insertLock("ocr_lock_table", redisKeyForLock, System.currentTimeMillis() + "");
            if (lock) {
                String serviceCategoryName = SearchGridUtil.getServiceCategoryName(serviceName);
                CrawlAndIndexBean crawlAndIndexBean
                        = SearchGridUtil.checkAndGetCrawlAndIndexBean(serviceCategoryName, storeName,
                                ServiceQueueUtil.getInsertScopeForStoreName(serviceName, storeName));
                crawlAndIndexBean.processFileChangeWithOCR(ocrImageInfo);
            } else {
                LOGGER.log(Level.WARNING, "Skipping the file for service {0} storename {1} docId {2} ", new Object[]{serviceName, storeName, docId});
            }
        } catch (Throwable ex) {
            LOGGER.log(Level.SEVERE, "Exception - OCR - service " + serviceName + " storename " + storeName + " docId " + docId, ex);
            OCRUtil.addToFailedRows(ocrImageInfo, true, 25);
        } finally {
            try {

                // The lock is removed only when this call inserted it, so a skipped call never
                // deletes the lock held by another caller.
                if (lock) {
                    RedisLock.removeLock("ocr_lock_table", redisKeyForLock);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while cleaning up the lock ", ex);
            }
        }
    }
}
