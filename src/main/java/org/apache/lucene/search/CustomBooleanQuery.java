/*
 * Declares no members, so types implement it only to be marked as this kind.
 */
package org.apache.lucene.search;

public interface CustomBooleanQuery {
}
