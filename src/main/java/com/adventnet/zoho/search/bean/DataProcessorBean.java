/*
 * Declares two database writes for batches of protobuf messages, each taking a
 * DataProcessorHelper. Both may throw SQLException, and the parse-and-insert variant may also
 * throw InvalidProtocolBufferException.
 */
package com.adventnet.zoho.search.bean;

import com.adventnet.zoho.search.analytics.DataProcessorHelper;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.sql.SQLException;
import java.util.List;

public interface DataProcessorBean{
	 
	 public void insertInToDB(List<GeneratedMessageV3> protoliteMessages, DataProcessorHelper help) throws SQLException;	
	 public void parseAndInsertToDB(List<GeneratedMessageV3> protoliteMessages, DataProcessorHelper help) throws InvalidProtocolBufferException, SQLException;
     

}
