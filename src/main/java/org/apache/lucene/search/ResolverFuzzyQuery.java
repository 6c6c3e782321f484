package org.apache.lucene.search;

/**
 * Marker interface for resolver fuzzy queries.
 */
public interface ResolverFuzzyQuery extends CustomFuzzyQuery {}
