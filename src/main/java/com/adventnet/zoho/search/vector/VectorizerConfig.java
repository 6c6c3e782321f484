/*
 * Holds the embedding settings for a vector field: model name, optional instruction, dimension
 * kept as a string, and chunker settings keyed by ChunkerType. DefaultEmbeddingModelPluginImpl
 * reads the first three to build its model config, and VectorizerAPI passes the object through to
 * the plugin. equals and hashCode use all four fields, so two configs match only when their
 * chunker maps are also equal.
 */
package com.adventnet.zoho.search.vector;

import com.adventnet.zoho.search.chunker.ChunkerConfig;
import com.adventnet.zoho.search.chunker.ChunkerType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

public class VectorizerConfig implements Serializable {
    private String modelName;
    private HashMap<ChunkerType, ChunkerConfig> chunkerMap;
    private String instruction;
    private String dimension;

    public VectorizerConfig(String modelName, String instruction, String dimension, HashMap<ChunkerType, ChunkerConfig> chunkerMap) {
        this.modelName = modelName;
        this.instruction = instruction;
        this.dimension = dimension;
        this.chunkerMap = chunkerMap;
    }

    public String getInstruction() {return this.instruction;}

    public String getModelName() {
        return this.modelName;
    }

    public HashMap<ChunkerType, ChunkerConfig> getChunkerMap() {
        return this.chunkerMap;
    }

    /**
     * Returns null when no config is stored for the type; a null chunkerMap makes this and
     * getFixedLengthChunkerConfig throw NullPointerException.
     */
    public ChunkerConfig getChunkerConfig(ChunkerType chunkerType) {
        return this.chunkerMap.get(chunkerType);
    }

    public String getDimension() {return this.dimension;}

    public void setInstruction(String instruction) {this.instruction = instruction;}

    /**
     * Sets modelName despite the different method name, so getModelName returns the new value.
     */
    public void setVectorizerModel(String vectorizerModel) {this.modelName = vectorizerModel;}

    public void setDimension(String dimension) {this.dimension = dimension;}

    public ChunkerConfig getFixedLengthChunkerConfig() {return this.chunkerMap.get(ChunkerType.FIXED_LENGTH);}

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VectorizerConfig)) {
            return false;
        }
        VectorizerConfig vectorizerConfig = (VectorizerConfig)o;
        return Objects.equals(this.modelName, vectorizerConfig.modelName) &&
                Objects.equals(this.instruction, vectorizerConfig.instruction) &&
                Objects.equals(this.dimension, vectorizerConfig.dimension) &&
                Objects.equals(this.chunkerMap, vectorizerConfig.chunkerMap);
    }

    @Override
    public int hashCode() {
        // The hash combines the same four fields as equals; because setters change them, a config
        // should not be mutated while it is used as a map key.
        return Objects.hash(modelName, instruction, dimension, chunkerMap);
    }
}
