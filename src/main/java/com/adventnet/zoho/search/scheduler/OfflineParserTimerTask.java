/*
 * Timer task that loads changes from DB for offline parsing and then logs the thread-locked
 * account counts at FINEST. Any Throwable is caught so it does not end the java.util.Timer thread.
 * The count string is built even when FINEST is off, because it is a method argument.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.index.OfflineParser;
import com.adventnet.zoho.search.util.ParserThreadLimiter;

import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OfflineParserTimerTask extends TimerTask {

    private static final Logger LOGGER = Logger.getLogger(OfflineParserTimerTask.class.getName());

    @Override
    public void run() {
        try {
            OfflineParser.loadChangesInDBForParsing();
            LOGGER.log(Level.FINEST, "server level thread locked accounts : {0}", new Object[]{ParserThreadLimiter.getCountMapString()});
        } catch (Throwable e) {
            LOGGER.log(Level.SEVERE, "Exception while load changes for offline parsing ", e);
        }
    }

}
