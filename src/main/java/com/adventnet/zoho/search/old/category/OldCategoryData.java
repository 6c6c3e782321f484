/*
 * Holds a category map and a traversed-path string, both set only in the constructor and returned
 * by getters as the same objects.
 */
package com.adventnet.zoho.search.old.category;

import java.util.HashMap;

public class OldCategoryData {

    HashMap categMap = null;
    String pathTraversed = null;

    public OldCategoryData(HashMap categMap, String pathTraversed) {
        this.categMap = categMap;
        this.pathTraversed = pathTraversed;
    }

    public HashMap getCategMap() {
        return categMap;
    }

    public String getPathTraversed() {
        return pathTraversed;
    }
}
