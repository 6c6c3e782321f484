/*
 * Decodes bytes through AnalyticsEncoder and parses them into a StoreNameModifiedMessage. Every
 * other DataProcessorHelper hook returns null or false, so this message gets no table, module,
 * primary key, encoding fields or processed map.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.zoho.search.index.messages.StoreNameModifiedInfo;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.HashMap;

public class StoreNameModifiedTimeProcessor implements DataProcessorHelper {
    /**
     * Throws InvalidProtocolBufferException when the decoded bytes are not a valid
     * StoreNameModifiedMessage.
     */
    @Override
    public GeneratedMessageV3 getParsedMessage(byte[] data) throws InvalidProtocolBufferException {
        return StoreNameModifiedInfo.StoreNameModifiedMessage.parseFrom(AnalyticsEncoder.decodeProto(data));
    }

    @Override
    public String getTableName(){
        return null;
    }

    @Override
    public String getModuleName(){
        return null;
    }

    @Override
    public boolean isGeoLocationMappingInvolved(){
        return false;
    }

    @Override
    public boolean isCustomerSpecific(){
        return false;
    }

    @Override
    public HashMap processMessage(GeneratedMessageV3 generatedMessage){
        return null;
    }

    @Override
    public String[] getFieldsEnabledForNumericEncoding(){
        return null;
    }

    @Override
    public String getPKFieldName(){
        return null;
    }
}
