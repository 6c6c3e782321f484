/*
 * Parses IndexLMTimeInfo messages from raw bytes for INDEXUPDATEDTIME, whose payloads carry no
 * type byte. That constant stores batches through SGMgmtBean, so table, module, row mapping and
 * key here are null and both flags are false.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.zoho.search.index.messages.StoreNameModifiedInfo;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.HashMap;

public class IndexLMTimeProcessor implements DataProcessorHelper {

    @Override
    public String getTableName() {
        return null;
    }

    @Override
    public GeneratedMessageV3 getParsedMessage(byte[] dataInBytes) throws InvalidProtocolBufferException {
        return StoreNameModifiedInfo.IndexLMTimeInfo.parseFrom(dataInBytes);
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
        // Returns an empty array rather than null, unlike the other helpers here.
        return new String[]{};
    }

    @Override
    public String getPKFieldName() {
        return null;
    }

}
