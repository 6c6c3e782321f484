/*
 * Adds no members to CustomBooleanQuery and serves only as a narrower marker.
 */
package org.apache.lucene.search;

public interface EqualScoreBooleanQuery extends CustomBooleanQuery {
}
