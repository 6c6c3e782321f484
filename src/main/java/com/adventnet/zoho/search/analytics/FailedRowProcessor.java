/*
 * Parses failed-row messages straight from the payload bytes, matching FAILEDROWS, which sends
 * them without a type byte. Table, module, row mapping and key are null and both flags are false.
 * FAILEDROWS stores each record through IndexUtil.addToFailedRows, not DataProcessor.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.zoho.search.index.messages.FailedRowData;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.HashMap;

public class FailedRowProcessor implements DataProcessorHelper {

    @Override
    public GeneratedMessageV3 getParsedMessage(byte[] dataInBytes) throws InvalidProtocolBufferException {
        return FailedRowData.FailedRowMessage.parseFrom(dataInBytes);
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
    public HashMap processMessage(GeneratedMessageV3 message) {
        return null;
    }

    @Override
    public String[] getFieldsEnabledForNumericEncoding() {
        return null;
    }

    @Override
    public String getPKFieldName() {
        return null;
    }
}
