/*
 * Only scoring is changed. scorer returns a SimScorer whose score depends only on the boost and
 * the stored norm, and norm writing is inherited unchanged from Similarity.
 */
package com.adventnet.zoho.search.dfslucene9;

import org.apache.lucene.search.CollectionStatistics;
import org.apache.lucene.search.TermStatistics;
import org.apache.lucene.search.similarities.Similarity;
import org.apache.lucene.util.SmallFloat;

/**
 * Similarity of the resolver queries. A matching term scores its boost divided by the number of
 * terms in the field, so a value that the query covers entirely ("open" for the query "open")
 * ranks above a longer value that only contains it ("re open"). Term and document frequencies
 * play no part. The norm is the length norm that Lucene's default similarity writes at index
 * time, so indexes written with it are read as they are; a field without norms counts as one
 * term long.
 */
public class L9ResolverSimilarity extends Similarity {

	@Override
	public SimScorer scorer(float boost, CollectionStatistics collectionStats, TermStatistics... termStats) {
		return new SimScorer() {
			@Override
			public float score(float freq, long norm) {
				// freq is never read, so repeating a term adds nothing. With boost 2, the value
				// "open" (1 term) scores 2, and "re open" (2 terms) scores 1. A norm of 0 decodes
				// to 0, and Math.max turns it into 1, so there is no division by zero.
				return boost / Math.max(1, SmallFloat.byte4ToInt((byte) norm));
			}
		};
	}
}
