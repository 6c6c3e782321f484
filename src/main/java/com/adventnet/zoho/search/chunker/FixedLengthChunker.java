/*
 * Splits text into chunks of roughly chunkLength characters along sentence boundaries and returns
 * at most noOfChunks of them. Tabs and newlines become spaces, the text is split on ". ", and
 * sentences under five trimmed characters are dropped. Short sentences are packed together. When
 * the next sentence will not fit, up to 50 of its characters are appended to the current chunk as
 * overlap before it starts a new chunk. A sentence longer than chunkLength is cut into windows,
 * each running 50 characters past its boundary.
 */
package com.adventnet.zoho.search.chunker;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FixedLengthChunker implements ChunkerInterface {

    public static final Logger LOGGER = Logger.getLogger(FixedLengthChunker.class.getName());

    private String serviceName;
    private String storeName;
    private String documentId;
    private String moduleId;

    public FixedLengthChunker(String serviceName,String storeName,String moduleId,String documentId) {
        this.serviceName = serviceName;
        this.storeName = storeName;
        this.moduleId = moduleId;
        this.documentId = documentId;
    }

    @Override
    public List<String> getChunks(String text, ChunkerConfig chunkerConfig) {
        LOGGER.log(Level.INFO, "Service name : {0}, StoreName : {1} , docId : {2}, Fixed length chunker - Input text size is : {3}", new Object[]{serviceName, storeName, documentId, text.length()});

        int chunkLength = chunkerConfig.getChunkLength();
        int maxChunkCount = chunkerConfig.getNoOfChunks();

        // The overlap added past a chunk's boundary, both when a packed chunk is closed and in
        // each window of a long sentence.
        int bufferChunkSize = 50;

        text =text.replaceAll("\\t", " ");
        text = text.replaceAll("\\n", " ");

        List<String> chunks = new ArrayList<>();
        StringBuilder currentChunk = new StringBuilder();
        int currentLength = 0;

        String[] sentences = text.split("\\. ");

        for (String sentence : sentences) {
            // The length is measured after trimming, but the untrimmed sentence is what gets
            // appended.
            int sentenceLength = sentence.trim().length();

            if (sentenceLength >= 5) {
                if (sentenceLength > chunkLength) {
                    // Any pending packed chunk is closed first, using the long sentence's first 50
                    // characters as overlap.
                    if (currentChunk.length() > 0) {
                        currentChunk.append(sentence, 0, Math.min(bufferChunkSize, sentence.length()));
                        chunks.add(currentChunk.toString());
                        currentChunk = new StringBuilder();
                    }

                    currentChunk.append(sentence).append(". ");
                    int beginIndex = 0;
                    int endIndex = chunkLength;

                    // Example: with chunkLength 100 and a 250-character sentence, the buffer holds
                    // 252 characters. The windows are 0–150, 100–250 and 200–252, and each is
                    // followed by ". ".
                    while (beginIndex < currentChunk.length()) {
                        chunks.add(currentChunk.substring(beginIndex, Math.min(endIndex + bufferChunkSize, currentChunk.length())) + ". ");
                        beginIndex = endIndex;
                        endIndex = Math.min(endIndex + chunkLength, currentChunk.length());
                    }

                    currentChunk = new StringBuilder();
                    // The counter is reset so that packing starts afresh after the windows.
                    currentLength = 0;
                } else if (currentLength + sentenceLength + 1 <= chunkLength) {
                    currentChunk.append(sentence).append(". ");
                    currentLength += sentenceLength + 1;
                } else {
                    currentChunk.append(sentence, 0, Math.min(bufferChunkSize, sentence.length()));
                    chunks.add(currentChunk.toString());
                    currentChunk = new StringBuilder();

                    currentChunk.append(sentence).append(". ");
                    currentLength = sentenceLength + 1;
                }

                // This is checked after each kept sentence. A single long sentence can add several
                // chunks at once, so the list is cut to exactly maxChunkCount.
                if (chunks.size() >= maxChunkCount) {
                    LOGGER.log(Level.INFO, "Service name : {0}, StoreName : {1} , docId : {2},  Fixed length chunking completed, number of chunks generated : {3} ", new Object[]{serviceName, storeName, documentId, maxChunkCount});
                    return chunks.subList(0, maxChunkCount);
                }
            }
        }

        // The last packed chunk gets no overlap, because no sentence follows it.
        if (currentChunk.length() > 0) {
            chunks.add(currentChunk.toString());
        }

        LOGGER.log(Level.INFO, "Service name : {0}, StoreName : {1} , docId : {2},  Fixed length chunking completed, number of chunks generated : {3} ", new Object[]{serviceName, storeName, documentId, Math.min(maxChunkCount, chunks.size())});
        // subList returns a view backed by the chunks list, not a separate copy.
        return chunks.subList(0, Math.min(maxChunkCount, chunks.size()));
    }

}
