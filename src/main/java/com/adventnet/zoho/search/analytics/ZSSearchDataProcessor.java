/*
 * Describes how search-statistics messages become rows in ZSAnalyticsData for the zohosearchUserDB
 * module. getParsedMessage decodes raw bytes into a ZSearchStatMessage, and processMessage turns
 * that message into a map of derived fields. The remaining hooks tell the caller the table, the
 * module, the primary key, that data is per customer, whether geo lookup is switched on, and which
 * columns get numeric encoding.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.zoho.search.analytics.messages.ZSearchStat;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.HashMap;

public class ZSSearchDataProcessor implements DataProcessorHelper {
    /**
     * Columns whose values the caller encodes as numbers. The same array instance is returned on
     * every call, so callers must not modify it.
     */
    private static final String[] FIELDS_ENABLED_FOR_ENCODING = new String[]{
        "country_code","browser_name","os","device_type","language"
    };
    @Override
    public boolean isGeoLocationMappingInvolved(){
        // Read from config on each call and treated as off unless the key is set to true.
        boolean isGeoLocationEnabled= Boolean.parseBoolean(SearchGridUtil.getConfValue("ip-location-enabled-search-ws", "false"));
        return isGeoLocationEnabled;
    }
    @Override
    public HashMap processMessage(GeneratedMessageV3 generatedMessage){
        HashMap processedDataMap = new HashMap();
        // The cast throws ClassCastException if a different message type is passed in.
        ZSearchStat.ZSearchStatMessage message = (ZSearchStat.ZSearchStatMessage) generatedMessage;
    
        // Each field is added only when it is present in the message, so a message with none of
        // them yields an empty map.
        if (message.hasRemoteIp()) {
            processedDataMap.put("country_code",AnalyticsUtil.getLocationFromIp(message.getRemoteIp()));
        }
        if (message.hasSessionId()) {
            String session_id=message.getSessionId();
            // The session id is stored as its 32-bit MurmurHash under uuid rather than as text.
            long session_id_hash= AnalyticsUtil.getMurMurHash_32(session_id);
            processedDataMap.put("uuid",session_id_hash);
        }
        if(message.hasSearchId()){
            long searchId=message.getSearchId();
            processedDataMap.put("id",searchId);
        }
        return processedDataMap;
    }
    
    @Override
    public String[] getFieldsEnabledForNumericEncoding(){
        return FIELDS_ENABLED_FOR_ENCODING;
    }
    @Override
    public String getPKFieldName(){
        return "ID";
    }
    @Override
    public String getTableName(){
        return "ZSAnalyticsData";
    }
    @Override
    public GeneratedMessageV3 getParsedMessage(byte[] data) throws InvalidProtocolBufferException{
        return ZSearchStat.ZSearchStatMessage.parseFrom(AnalyticsEncoder.decodeProto(data));
    }
    
    @Override
    public boolean isCustomerSpecific(){
        return true;
    }
    
    @Override
    public String getModuleName(){
        return "zohosearchUserDB";
    }
}
