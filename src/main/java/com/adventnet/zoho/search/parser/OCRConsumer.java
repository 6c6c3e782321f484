/*
 * Worker thread that drains OCREngine's shared queue without end. It waits up to the configured
 * time for the next OCRProcessor and runs it; poll returns null on timeout and the loop just waits
 * again. On an exception the job is logged and recorded in failed rows with code 25.
 */
package com.adventnet.zoho.search.parser;

import com.adventnet.zoho.search.util.OCRUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OCRConsumer extends Thread
{
	private static final Logger LOGGER=Logger.getLogger(OCRConsumer.class.getName());
	public void run() {

        while (true) {
            // The wait is read on every pass, so a config change takes effect without a restart;
            // the default is 120000 ms.
            int waitTimeForProcessing = Integer.parseInt(SearchGridUtil.getConfValue
                    ("allowed-wait-time-offer-ocr-queue", "120000"));
            OCRProcessor ocrProcessor =null;
            try
            {
                ocrProcessor = OCREngine.BLOCKING_QUEUE.poll(waitTimeForProcessing, TimeUnit.MILLISECONDS);
                if(ocrProcessor!=null)
                    ocrProcessor.processFile();
            }
            catch(Exception ex)
            {
                LOGGER.log(Level.SEVERE, "Exception while ocr processing", ex);
                try 
                {
                    OCRUtil.addToFailedRows(ocrProcessor.ocrImageInfo, true,25);
                } catch (Exception ex2) {
                    LOGGER.log(Level.SEVERE, "Exception while ocr processing adding to failedrows", ex2);
                }
            }
        }

    }
}
