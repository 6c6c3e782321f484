/*
 * Connects GlobalDictionary's object-phrase lookups to TransformationQuery through one eagerly
 * created shared instance; both overrides pass their arguments straight to the dictionary's object
 * methods.
 */
package com.adventnet.zoho.search.querybuilder;

public class ObjectDetectionQuery extends TransformationQuery {
    private static final ObjectDetectionQuery INSTANCE;

    static {
        INSTANCE = new ObjectDetectionQuery();
    }

    private ObjectDetectionQuery() {

    }

    public static ObjectDetectionQuery getInstance() {
        return INSTANCE;
    }

    @Override
    public DictionaryDataProvider.EndPosAndSynonymId getEndPosAndSynonymId(String[] whitespaceAnalyzedTokens, int i) {
        return GlobalDictionary.getInstance().checkForObjects(whitespaceAnalyzedTokens, i);
    }

    @Override
    public String[] getTransformationData(int transformationId) {
        // Returns null when the id has no stored object entry.
        return GlobalDictionary.getInstance().getObjectData(transformationId);
    }

}
