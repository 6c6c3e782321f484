/*
 * Combines semantic and fixed-length chunking. The first 12,000 characters go to the LLM-based
 * SemanticChunker, and the rest goes to FixedLengthChunker only when the text is longer and fewer
 * chunks than requested came back. Both results are joined in order and cut to the configured
 * number of chunks.
 */
package com.adventnet.zoho.search.chunker;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SemanticFollowedByFixedChunker implements ChunkerInterface{

    /**
     * Equal to SemanticChunker.MAXIMUM_INPUT_SIZE_TO_LLM, so the semantic part always fits in a
     * single LLM window.
     */
    private static final int SEMANTIC_CHUNKER_INPUT_TEXT_SIZE = 12 * 1000; //12000
    private static final Logger LOGGER = Logger.getLogger(SemanticFollowedByFixedChunker.class.getName());
    private String storeName;
    private String serviceName;
    private String documentId;
    private String moduleId;
    private SemanticChunker semanticChunker;
    private FixedLengthChunker fixedLengthChunker;
    public SemanticFollowedByFixedChunker(String serviceName, String storeName, String moduleId, String documentId){
        this.serviceName = serviceName;
        this.storeName = storeName;
        this.moduleId = moduleId;
        this.documentId = documentId;
        this.semanticChunker = new SemanticChunker(serviceName, storeName,moduleId,documentId);
        this.fixedLengthChunker = new FixedLengthChunker(serviceName, storeName, moduleId, documentId);
    }
    @Override
    public List<String> getChunks(String text, ChunkerConfig chunkerConfig) throws Exception {
        LOGGER.log(Level.INFO, "Service name : {0}, StoreName : {1} , docId : {2}, Semantic followed by fixed chunker - Input text size is : {3}", new Object[]{serviceName, storeName, documentId, text.length()});
        if(text.isEmpty()){
            LOGGER.log(Level.WARNING, "Service name : {0}, StoreName : {1} , docId : {2}, Semantic followed by fixed chunker - Empty file received", new Object[]{serviceName, storeName, documentId});
            return new ArrayList<>();
        }
        // Exceptions from the semantic chunker, including its zero-chunk exception, propagate, and
        // no fixed chunking is tried.
        List<String> chunkList = semanticChunker.getChunks(text.substring( 0, Math.min(text.length(), SEMANTIC_CHUNKER_INPUT_TEXT_SIZE)), chunkerConfig);
        LOGGER.log(Level.INFO, "Service name : {0}, StoreName : {1} , docId : {2}, Semantic followed by fixed chunker - Semantic chunking completed.", new Object[]{serviceName, storeName, documentId});
        if(text.length() > SEMANTIC_CHUNKER_INPUT_TEXT_SIZE && chunkList.size() < chunkerConfig.getNoOfChunks()){
            // Searches backwards from index 12,000. Example: a period at 11,950 makes the fixed
            // chunker start at 11,951, so the 49 characters before 12,000 appear in both parts.
            int indexOfDot = text.lastIndexOf(".", SEMANTIC_CHUNKER_INPUT_TEXT_SIZE);
            if(indexOfDot!=-1) {
                String inputTextForFixedChunker = text.substring(indexOfDot + 1); //starting from the last fullstop available so that context is not lost.
                chunkList.addAll(fixedLengthChunker.getChunks(inputTextForFixedChunker, chunkerConfig));
            }else{
                // With no period in the first 12,000 characters, the remainder starts exactly
                // where the semantic input ended.
                chunkList.addAll(fixedLengthChunker.getChunks(text.substring(SEMANTIC_CHUNKER_INPUT_TEXT_SIZE), chunkerConfig));
            }
        }
        // The fixed chunks are appended after the semantic ones, so the cut to getNoOfChunks drops
        // fixed chunks first.
        int generatedNumOfChunks = Math.min(chunkerConfig.getNoOfChunks(), chunkList.size());
        LOGGER.log(Level.INFO, "Service name : {0}, StoreName : {1} ,docId : {2}, docLength : {3}, Semantic followed by fixed chunking completed, number of chunks generated : {4} ",
                new Object[]{serviceName, storeName, documentId, text.length() , generatedNumOfChunks});
        return chunkList.subList(0, generatedNumOfChunks);
    }

    /**
     * Replaces the SemanticChunker built in the constructor.
     */
    public void setSemanticChunker(SemanticChunker semanticChunker) {
        this.semanticChunker = semanticChunker;
    }
}
