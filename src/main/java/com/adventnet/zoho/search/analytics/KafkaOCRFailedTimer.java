/*
 * Drains a batch of OCR records from the KafkaFailedOCRData table on each timer run and hands them
 * to OCREngine for another attempt. A Redis flag in the OCR_TABLE group works as a lock: the run
 * waits while the flag reads true, then sets it, and clears it before processing and again in the
 * finally block. Rows are read in ID order. Each VALUE blob is parsed into a protobuf message by
 * the helper of CoreKafkaMessage.OCRDETAILS. Only the rows that parsed are deleted, and then their
 * messages are processed.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.parser.OCREngine;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.google.protobuf.GeneratedMessageV3;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KafkaOCRFailedTimer extends TimerTask {
    private static final Logger LOGGER = Logger.getLogger( KafkaOCRFailedTimer.class.getName() );
    private static CoreKafkaMessage messageType = CoreKafkaMessage.OCRDETAILS;
    private static String tableName = "KafkaFailedOCRData";

    @Override
    public void run(){
        LOGGER.log(Level.INFO, "TimerTask execution to process failed OCR data");
        // Wait until no other run holds the table lock in Redis
        while(Boolean.parseBoolean(FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.OCR_TABLE, "ocr-kafka-failed-table-lock"))) {
            // Polls the flag once a second, and a missing key parses as false, so an absent flag
            // counts as unlocked. An interrupt is logged and the loop keeps waiting.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                LOGGER.log(Level.SEVERE, "Thread Sleep Interrupted", e);
            }
        }
        // Claims the lock. Every exit from the try below passes through the finally that deletes
        // it.
        FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.OCR_TABLE, "ocr-kafka-failed-table-lock", "true");
        try {
            List<GeneratedMessageV3> protoList = new ArrayList<>();
            List<Integer> idList = new ArrayList<>();
            DataProcessorHelper processor = messageType.getDataProcessorHelper();
            Persistence persistence =  (Persistence) BeanUtil.lookup("Persistence","searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            selectQuery.addSelectColumn( new Column( tableName, "*") );
            selectQuery.addSortColumn( new SortColumn( new Column(tableName, "ID") ,true));

            int maxRowsCountToFetch = 200;
            // Batch size comes from configuration but is capped at 200: a configured 500 gives
            // min(500, 200) = 200, and a configured 50 gives 50. A non-numeric value throws, the
            // outer catch logs it, and the lock is still released.
            int rowsCountToFetch = Math.min( Integer.parseInt( SearchGridUtil.getConfValue("kafka-failed-ocr-consumer-mysql-rows-count", "200" ) ), maxRowsCountToFetch ) ;
            selectQuery.setRange(new Range(0, rowsCountToFetch));
            DataObject dataObject = persistence.get(selectQuery);
            Iterator iter = dataObject.getRows(KafkaOCRFailedTimer.tableName);
            while( iter.hasNext() ) {
                Row row = (Row)iter.next();

                Integer id = row.getInt("ID");

                Object changeDataBlobObject = row.get("VALUE");
                try {
                    byte[] value = null;
                    if( changeDataBlobObject != null ) {
                        ByteArrayInputStream byteArrayInputStream = (ByteArrayInputStream) changeDataBlobObject;
                        // For a ByteArrayInputStream, available() is the count of unread bytes, so
                        // the array is sized to the whole blob and one read fills it.
                        value = new byte[ byteArrayInputStream.available() ];
                        byteArrayInputStream.read(value);
                    }

                    // A null VALUE, or a blob that fails to parse, leaves the row out of both
                    // lists. Such a row is not deleted, so a later run reads it again.
                    if ( value != null ) {
                        GeneratedMessageV3 messageV3 = processor.getParsedMessage(value);
                        protoList.add( messageV3 );
                        idList.add(id);
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while Processing OCR Failed Record ", e);
                }
            }

            if( !protoList.isEmpty() ) {
                // Deletes exactly the IDs that produced a message, before processing starts, so
                // these records are gone from the table even if OCREngine.process fails
                // afterwards.
                Criteria deleteCriteria = new Criteria(new Column(KafkaOCRFailedTimer.tableName, "ID"), idList.toArray( new Integer[idList.size()] ), 8, false);
                persistence.delete(deleteCriteria);
                // Releases the lock before the OCR work, so a waiting run can read the next batch
                // while this one processes.
                FrameworkRedisUtil.deleteKey(FrameworkRedisUtil.FrameWorkGroups.OCR_TABLE, "ocr-kafka-failed-table-lock");
                OCREngine.process(protoList);
            }

        } catch( Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching Kafka Failed OCR data from OCR table",e);
        } finally{
            // Clears the lock whether the batch was empty, processed or failed.
            FrameworkRedisUtil.deleteKey(FrameworkRedisUtil.FrameWorkGroups.OCR_TABLE, "ocr-kafka-failed-table-lock");
        }
    }
}
