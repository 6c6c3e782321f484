/*
 * Holds the name constant for the default chunker.
 */
package com.adventnet.zoho.search.chunker;

public class ChunkerConstants {

  public static final String DEFAULT_CHUNKER = "DefaultChunker";
}
