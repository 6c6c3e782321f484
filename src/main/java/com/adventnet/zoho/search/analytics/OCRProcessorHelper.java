/*
 * Implements DataProcessorHelper for OCR records. Only getParsedMessage does work: it decodes
 * bytes as an OCRImageInfo protobuf.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.zoho.search.ocr.messages.OCRFileInfo;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.HashMap;

public class OCRProcessorHelper implements DataProcessorHelper{
    @Override
    public String getTableName() {
        // This and the other non-parsing members return null, false or an empty array, so callers
        // must accept these values.
        return null;
    }

    @Override
    public GeneratedMessageV3 getParsedMessage(byte[] data) throws InvalidProtocolBufferException {
        // Throws InvalidProtocolBufferException for bytes that are not a valid message. An empty
        // array parses to a default message.
        return OCRFileInfo.OCRImageInfo.parseFrom(data);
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
    public HashMap<String, Number> processMessage(GeneratedMessageV3 generatedMessage) {
        return null;
    }

    @Override
    public String[] getFieldsEnabledForNumericEncoding() {
        return new String[0];
    }

    @Override
    public String getPKFieldName() {
        return null;
    }
}
