/*
 * Maps index change statistics for INDEX into the IndexChangesHourlyData table of the zohosearch
 * module, parsing raw payload bytes. The table is not customer-specific, so DataProcessor
 * generates no id, and no geo lookup runs. processMessage adds no extra values.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.zoho.search.analytics.messages.IndexStat;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.HashMap;

public class IndexStatsProcessor implements DataProcessorHelper {

    /**
     * These field names are passed to AnalyticsUtil.setValuesForARow as the fields enabled for
     * numeric encoding.
     */
    private static final String FIELDS_ENABLED_FOR_ENCODING[] = {"service_name", "ip_address"};

    @Override
    public String getTableName() {
        return "IndexChangesHourlyData";
    }

    @Override
    public GeneratedMessageV3 getParsedMessage(byte[] dataInBytes) throws InvalidProtocolBufferException {
        return IndexStat.IndexStatMessage.parseFrom(dataInBytes);
    }

    @Override
    public String getModuleName() {
        return "zohosearch";
    }

    @Override
    public boolean isGeoLocationMappingInvolved() {
        return false;
    }

    @Override
    public boolean isCustomerSpecific() {
        return false;
    }

    @Override
    public HashMap processMessage(GeneratedMessageV3 message) {
        return null;
    }

    @Override
    public String[] getFieldsEnabledForNumericEncoding() {
        return FIELDS_ENABLED_FOR_ENCODING;
    }

    @Override
    public String getPKFieldName() {
        return "ID";
    }

}
