package com.adventnet.zoho.search.analytics;

import com.google.protobuf.GeneratedMessageV3;

import java.util.List;

/**
 * A message kind: how its payload is framed, which topic it goes to, its numeric type, and how
 * consumed batches are stored.
 */
public interface KafkaMessage {

       byte[] getEncodedKafkaMessage(byte[] dataBytes);

       String getTopic();

       /**
        * This is the code matched against the first byte by
        * CoreKafkaMessage.getMessageType(byte[]).
        */
       int getType();

       DataProcessorHelper getDataProcessorHelper();
       /**
        * This method used to insert messages into DB for specified consumergroup
        *
        * @param parsedMessages
        * @param consumerGroup
        * @throws Exception
        */
       void insertMessagesIntoDB(List<GeneratedMessageV3> parsedMessages, String consumerGroup) throws Exception;
}
