/*
 * Parses WorkGraph ENUM data messages, passing the bytes through AnalyticsEncoder.decodeProto
 * first. The other helpers here parse raw bytes directly. Every other member returns null or
 * false, so this helper gives no table, module, row mapping or key.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.zoho.search.workgraph.messages.WorkGraphData;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.HashMap;

public class ENUMDataProcessor implements DataProcessorHelper {

    @Override
    public GeneratedMessageV3 getParsedMessage(byte[] dataInBytes) throws InvalidProtocolBufferException {
        return WorkGraphData.ENUMDataMessage.parseFrom(AnalyticsEncoder.decodeProto(dataInBytes));
    }

    @Override
    public String getTableName() {
        return null;
    }

    @Override
    public String getModuleName() {
        return null;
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
    public HashMap<String, Number> processMessage(GeneratedMessageV3 message) {
        return null;
    }

    @Override
    public String[] getFieldsEnabledForNumericEncoding() {
        // Returns null rather than an empty array, unlike IndexLMTimeProcessor.
        return null;
    }

    @Override
    public String getPKFieldName() {
        return null;
    }

}
