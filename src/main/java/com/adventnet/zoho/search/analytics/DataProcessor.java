/*
 * Stores a batch of protobuf analytics records into date-based tables in one JDBC transaction. A
 * DataProcessorHelper supplies the table, module, fields and row values. parseAndInsertToDB first
 * fills the geo-location cache for helpers that need it, then calls insertInToDB.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.SequenceGenerator;
import com.adventnet.zoho.search.bean.DataProcessorBean;
import com.adventnet.zoho.search.util.IndexUtil;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataProcessor implements DataProcessorBean{

    private static final Logger LOGGER = Logger.getLogger(DataProcessor.class.getName());

    @Override
    public void insertInToDB(List data, DataProcessorHelper dataProcessorHelper) throws SQLException {
        Connection con = null;
        try {
            con = RelationalAPI.getInstance().getConnection();
            // Auto-commit is off so that all statements for the batch commit or roll back
            // together.
            con.setAutoCommit(false);
            PreparedStatement ps;
            HashMap<String, PreparedStatement> dateVsPreparedStatement = new HashMap<String, PreparedStatement>();
            for(Object messageObject : data) {
                GeneratedMessageV3 message = (GeneratedMessageV3) messageObject;
                // Every message must have a date_time field holding a Long millisecond timestamp.
                // Its formatted value picks the statement, giving one statement per distinct date
                // string, each with its own SQL from AnalyticsUtil.getSqlString.
                Descriptors.FieldDescriptor fd = message.getDescriptorForType().findFieldByName("date_time");
                Object timeMiliSec = message.getField(fd);
                String date_string = AnalyticsConstants.DATA_COLLECTION_FORMAT.format(new Date((Long) timeMiliSec));
                ps = dateVsPreparedStatement.get(date_string);
                HashSet tableFields = AnalyticsUtil.getTableFields(dataProcessorHelper.getTableName(),dataProcessorHelper.getModuleName(),dataProcessorHelper.isCustomerSpecific());
                if (ps == null) {
                    String sql = AnalyticsUtil.getSqlString(date_string, dataProcessorHelper.getTableName(), tableFields);
                    ps = con.prepareStatement(sql);
                    dateVsPreparedStatement.put(date_string, ps);
                }
                HashMap<String, Number> dataMap = dataProcessorHelper.processMessage(message);
                // For a customer-specific helper whose processed map has no "id", a value is taken
                // from the table's ID sequence.
                if(dataProcessorHelper.isCustomerSpecific() && !dataMap.containsKey("id")) {
                    SequenceGenerator sg = IndexUtil.getSequenceGenrator(dataProcessorHelper.getTableName(),dataProcessorHelper.getModuleName(),"ID");
                    dataMap.put("id",(Long)sg.nextValue());
                }
                AnalyticsUtil.setValuesForARow(message, dataMap, tableFields, ps, dataProcessorHelper.getFieldsEnabledForNumericEncoding());
            }
            // Batches run only after every row is set, followed by one commit. If any batch fails,
            // nothing from this call is kept.
            for (Map.Entry<String, PreparedStatement> entry : dateVsPreparedStatement.entrySet()) {
                ps = entry.getValue();
                ps.executeBatch();
            }
            con.commit();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while inserting to database ", e);
            // A rollback failure is only logged, so the original exception is still rethrown.
            // Exceptions of other types are wrapped in SQLException.
            if (con != null && !con.isClosed()) {
                try{
                con.rollback();
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while rollbacking  to database ", ex);
            }
            }
            throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
        } finally {
            // The connection is closed on both success and failure. An exception from close itself
            // propagates to the caller.
            if (con != null) {
                con.close();
            }
        }
    }
    @Override
    public void parseAndInsertToDB(List<GeneratedMessageV3> parsedMessages,DataProcessorHelper dataProcessorHelper) throws InvalidProtocolBufferException, SQLException {
        List<String> ip_addresses = new LinkedList<String>();
        for (GeneratedMessageV3 message : parsedMessages) {
            // For helpers that need geo lookup, each message must have a string remote_ip field.
            // Each IP not yet cached is collected once.
            if (dataProcessorHelper.isGeoLocationMappingInvolved()) {
                Descriptors.FieldDescriptor fd = message.getDescriptorForType().findFieldByName("remote_ip");
                String ip_address = (String) message.getField(fd);
                if(!AnalyticsUtil.checkIfexist(ip_address))
                {
                    if(!ip_addresses.contains(ip_address))
                    {
                        ip_addresses.add(ip_address);
                    }
                }
            }
        }
        if(dataProcessorHelper.isGeoLocationMappingInvolved())
        {
            // The cache is filled once for the whole batch, before any insert.
            AnalyticsUtil.fillLocalGeoLocationCache(ip_addresses);
        }
        insertInToDB(parsedMessages,dataProcessorHelper);

    }

}
