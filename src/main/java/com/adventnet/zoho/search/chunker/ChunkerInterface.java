/*
 * The contract every chunker follows: split text into a list of strings as directed by a
 * ChunkerConfig.
 */
package com.adventnet.zoho.search.chunker;

import java.util.List;

public interface ChunkerInterface {

    public List<String> getChunks(String text, ChunkerConfig chunkerConfig) throws Exception;

}
