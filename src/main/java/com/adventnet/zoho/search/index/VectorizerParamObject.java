/*
 * Holds one vectorizer request item: a document id, the vector field and the text to embed, all
 * set only by the constructor.
 */
package com.adventnet.zoho.search.index;

public class VectorizerParamObject {

    private String docId;
    private String vectorFieldName;
    private String contentToBeVectorized;

    public VectorizerParamObject(String docId, String vectorFieldName, String contentToBeVectorized) {
        this.docId = docId;
        this.vectorFieldName = vectorFieldName;
        this.contentToBeVectorized = contentToBeVectorized;
    }

    public String getContentToBeVectorized() {
        return contentToBeVectorized;
    }

    public String getDocId() {
        return docId;
    }

    public String getVectorFieldName() {
        return vectorFieldName;
    }

    /**
     * Joins the id and the field with an underscore, so doc "d1" and field "body" give "d1_body".
     */
    public String getKey() {
        return docId + "_" + vectorFieldName;
    }
}
