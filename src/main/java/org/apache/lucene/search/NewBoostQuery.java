/*
 * Exposes a wrapped query together with the boost applied to it.
 */
package org.apache.lucene.search;

public interface NewBoostQuery {
    Query getQuery();
    float getBoost();
}
