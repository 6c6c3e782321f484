package com.adventnet.zoho.search.index;

/**
 * Holds a field name and its vectorized content, both set once in the constructor.
 */
public class ParentVectorFieldResponse {

	//vectorField : The field which has to be vectorized
	//vectorContent : Vectorized output of the vectorField content
    private String vectorField;
    private String vectorContent;

    public ParentVectorFieldResponse(String vectorField, String vectorContent) {
        this.vectorField = vectorField;
        this.vectorContent = vectorContent;
    }

    public String getVectorField() {
        return this.vectorField;
    }

    public String getVectorContent() {
        return this.vectorContent;
    }
}
