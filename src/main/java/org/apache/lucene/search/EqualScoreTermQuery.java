/*
 * Adds no members, so concrete subclasses must still implement getTerm.
 */
package org.apache.lucene.search;

public abstract class EqualScoreTermQuery extends CustomTermQuery {
}
