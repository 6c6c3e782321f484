package org.apache.lucene.search;

/* 
Marker interface for boolean queries.
*/
public interface BooleanQueryWithCoord {
}
