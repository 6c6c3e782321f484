/*
 * Describes, for each message kind, how to parse its bytes and how DataProcessor maps it into an
 * analytics table row.
 */
package com.adventnet.zoho.search.analytics;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.HashMap;

public interface DataProcessorHelper {

    public String getTableName();

    public GeneratedMessageV3 getParsedMessage(byte[] dataInBytes) throws InvalidProtocolBufferException;

    public String getModuleName();

    /**
     * Whether the remote IPs of the records need geo-location lookup before insertion
     */
    public boolean isGeoLocationMappingInvolved();

    public boolean isCustomerSpecific();

    /**
     * DataProcessor adds an "id" to the returned map for customer-specific tables when it has
     * none.
     */
    public HashMap<String, Number> processMessage(GeneratedMessageV3 message);

    public String[] getFieldsEnabledForNumericEncoding();

    public String getPKFieldName();
}
