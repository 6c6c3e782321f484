/*
 * Holds a vector field name together with its vector data and the source content it was built
 * from. All three values are strings set once in the constructor, with no copying or checks, and
 * can only be read afterwards.
 */
package com.adventnet.zoho.search.index;

public class ChunkVectorFieldResponse
{
    private String vectorField;
    private String vectorData;
    private String sourceContent;

    public ChunkVectorFieldResponse(String vectorField, String vectorData, String sourceContent)
    {
        this.vectorField = vectorField;
        this.vectorData = vectorData;
        this.sourceContent = sourceContent;
    }

    public String getVectorField()
    {
        return vectorField;
    }

    public String getVectorData()
    {
        return vectorData;
    }

    public String getSourceContent()
    {
        return sourceContent;
    }
}
