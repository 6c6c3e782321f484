/*
 * Lists the chunking strategies, each tied to an integer code. A lookup by name ignores case, and
 * a lookup by code matches the stored number; both return null when nothing matches.
 */
package com.adventnet.zoho.search.chunker;

import java.io.Serializable;

public enum ChunkerType implements Serializable {

  FIXED_LENGTH(0),
  SEMANTIC(1),
  SEMANTIC_FOLLOWED_BY_FIXED(2);

  public int chunkerType;

  private ChunkerType(int chunkerType) {
    this.chunkerType = chunkerType;
  }

  public static ChunkerType getChunkerEnum(String chunkerType) {
    for (ChunkerType type : values()) {
      if (type.name().equalsIgnoreCase(chunkerType)) {
        return type;
      }
    }
    return null;
  }

  public static ChunkerType getChunkerEnum(int chunkerType) {
    for (ChunkerType type : values()) {
      if (type.chunkerType == chunkerType) {
        return type;
      }
    }
    return null;
  }

  /**
   * This overloads Object.equals rather than overriding it, and compares by identity.
   */
  public boolean equals(ChunkerType chunkerType){
      return this == chunkerType;
  }

}
