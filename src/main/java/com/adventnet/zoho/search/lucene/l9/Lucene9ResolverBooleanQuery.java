/*
 * Changes only which builder getQuery uses when it builds from clauses, so the built query is
 * resolver-scored. getBooleanQueryInterface picks this class for a ResolverBooleanQuery, so such a
 * query stays one after a rebuild.
 */
package com.adventnet.zoho.search.lucene.l9;

import org.apache.lucene.search.L9Builder;
import org.apache.lucene.search.L9ResolverBuilder;

/**
 * Lucene9BooleanQuery that builds L9ResolverBooleanQuery, scored through the resolver similarity
 * with the SHOULD clauses averaged (summed when coord is disabled).
 */
public class Lucene9ResolverBooleanQuery extends Lucene9BooleanQuery {

    public Lucene9ResolverBooleanQuery() {
        super(false);
    }

    public Lucene9ResolverBooleanQuery(boolean disableCoord) {
        super(disableCoord);
    }

    @Override
    protected L9Builder getBuilder(boolean disablecoord) {
        return new L9ResolverBuilder(disablecoord);
    }
}
