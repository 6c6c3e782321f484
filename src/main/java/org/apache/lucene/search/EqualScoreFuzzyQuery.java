/*
 * Adds nothing beyond the term, edit-distance, prefix and query accessors it inherits.
 */
package org.apache.lucene.search;

public interface EqualScoreFuzzyQuery extends CustomFuzzyQuery {
}
