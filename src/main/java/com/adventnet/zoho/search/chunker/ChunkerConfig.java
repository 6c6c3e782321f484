/*
 * Holds the settings a chunker reads: a name, target chunk length, maximum chunk count, input
 * content length and an LLM type code. It is cloneable and serializable. equals and hashCode cover
 * all five fields, so two configs with the same values match as map keys.
 */
package com.adventnet.zoho.search.chunker;

import java.io.Serializable;

public class ChunkerConfig implements Cloneable, Serializable {
  private String name;

  private int chunkLength;

  private int noOfChunks;

  private int inputContentLength;

  private int llmType;

  @Override
  public ChunkerConfig clone() throws CloneNotSupportedException {
    // Object.clone copies each field, so the clone shares the same name string reference.
    return (ChunkerConfig) super.clone();
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setNoOfChunks(int noOfChunks) {
    this.noOfChunks = noOfChunks;
  }

  public void setChunkLength(int chunkLength) {
    this.chunkLength = chunkLength;
  }

  public int getInputContentLength() {
    return inputContentLength;
  }

  public void setInputContentLength(int inputContentLength) {
    this.inputContentLength = inputContentLength;
  }

  public String getName() {
    return name;
  }

  public int getChunkLength() {
    return chunkLength;
  }

  public int getNoOfChunks() {
    return noOfChunks;
  }

  public int getLLMType() {
    return llmType;
  }

  /**
   * Unlike the other setters, this one returns the same instance so that calls can be chained.
   */
  public ChunkerConfig setLLMType(int llmType) {
    this.llmType = llmType;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ChunkerConfig)) {
      return false;
    }
    ChunkerConfig chunkerConfig = (ChunkerConfig) o;
    return name.equals(chunkerConfig.name) &&
        chunkLength == chunkerConfig.chunkLength &&
        noOfChunks == chunkerConfig.noOfChunks &&
        inputContentLength == chunkerConfig.inputContentLength &&
        llmType == chunkerConfig.llmType;
  }

  @Override
  public int hashCode() {
    // Each field is folded in with the usual 31 multiplier, so the same five values always give
    // the same hash, in step with equals.
    int result = name.hashCode();
    result = 31 * result + chunkLength;
    result = 31 * result + noOfChunks;
    result = 31 * result + inputContentLength;
    result = 31 * result + llmType;
    return result;
  }

  @Override
  public String toString() {
    return "name=" + name + ", chunkLength=" + chunkLength + ", noOfChunks=" + noOfChunks +
        ", inputContentLength=" + inputContentLength + ", llmType=" + llmType + "}";
  }
}
