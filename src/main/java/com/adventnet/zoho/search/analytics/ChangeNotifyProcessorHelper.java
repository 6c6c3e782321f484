/*
 * Plugs change-notify messages into the DataProcessorHelper contract. It only parses raw bytes
 * into ChangeNotifyMessage; every other method reports no table, module, computed values or
 * primary key, and no geo mapping or numeric encoding.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.zoho.search.analytics.messages.ChangeNotify;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.HashMap;

public class ChangeNotifyProcessorHelper implements DataProcessorHelper{

    @Override
    public String getTableName() {
        return null;
    }

    @Override
    public GeneratedMessageV3 getParsedMessage(byte[] data) throws InvalidProtocolBufferException {
        // parseFrom throws InvalidProtocolBufferException for bytes that are not a valid message.
        return ChangeNotify.ChangeNotifyMessage.parseFrom(data);
    }
    
    @Override
    public String getModuleName(){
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
    public HashMap<String, Number> processMessage(GeneratedMessageV3 generatedMessage) {
        return null;
    }

    @Override
    public String[] getFieldsEnabledForNumericEncoding(){
        return new String[] {};
    }

    @Override
    public String getPKFieldName() {
        return null;
    }

}
