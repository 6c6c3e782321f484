/*
 * Collects the vectorizer results for one document: parent-level field vectors in a list kept in
 * insertion order, and chunk-level vectors grouped under each chunk id.
 */
package com.adventnet.zoho.search.index;

import java.util.ArrayList;
import java.util.HashMap;

public class VectorResponseObject {
    private ArrayList<ParentVectorFieldResponse> parentVectorResponseList = new ArrayList<>();
    private HashMap<String, ArrayList<ChunkVectorFieldResponse>> chunkIdVsVectorResponseMap = new HashMap<>();

    public void addParentVectorResponse(String vectorField, String vectorContent) {
        parentVectorResponseList.add(new ParentVectorFieldResponse(vectorField, vectorContent));
    }

    public void addChunkDocVectorResponse(String chunkId, String vectorField, String sourceContent, String vectorData) {
        // The constructor gets the field, then the vector data, then the source content, an order
        // that differs from this method's parameters.
        chunkIdVsVectorResponseMap.computeIfAbsent(chunkId, k -> new ArrayList<>()).add(new ChunkVectorFieldResponse(vectorField, vectorData, sourceContent));
    }

    public ArrayList<ParentVectorFieldResponse> getParentVectorResponseList() {
        return parentVectorResponseList;
    }

    public HashMap<String, ArrayList<ChunkVectorFieldResponse>> getChunkIdVsVectorResponseMap() {
        return chunkIdVsVectorResponseMap;
    }

    /**
     * Counts distinct chunk ids, not responses: two vector fields added for one chunk id still
     * count as one.
     */
    public int getChunkDocCount() {
        return chunkIdVsVectorResponseMap.size();
    }
}
