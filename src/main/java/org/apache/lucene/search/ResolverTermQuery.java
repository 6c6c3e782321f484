package org.apache.lucene.search;

/**
 * Base class for resolver term queries.
 */
public abstract class ResolverTermQuery extends CustomTermQuery {}
