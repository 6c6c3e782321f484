package org.apache.lucene.search;

/**
 * Marker interface for resolver boolean queries.
 */
public interface ResolverBooleanQuery extends CustomBooleanQuery {
}
