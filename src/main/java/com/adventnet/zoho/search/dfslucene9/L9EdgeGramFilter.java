/*
 * Wraps Lucene's EdgeNGramTokenFilter in a final filter class that passes each token on unchanged.
 */
package com.adventnet.zoho.search.dfslucene9;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.ngram.EdgeNGramTokenFilter;

/**
 * Edge n-gram filter of the edge-gram analyzer: every token gives its prefixes of minGram to
 * maxGram characters at the token's position, and with preserveOriginal a token shorter than
 * minGram or longer than maxGram is kept as well. Lucene's EdgeNGramTokenFilter does the work.
 */
public final class L9EdgeGramFilter extends TokenFilter {

    public L9EdgeGramFilter(TokenStream input, int minGram, int maxGram, boolean preserveOriginal) {
        // The built filter becomes input, and TokenFilter shares its attributes with input, so the
        // n-grams it writes are what callers of this filter read.
        super(new EdgeNGramTokenFilter(input, minGram, maxGram, preserveOriginal));
    }

    @Override
    public boolean incrementToken() throws IOException {
        // reset, end and close come from TokenFilter, which passes them on to the wrapped filter,
        // so nothing here needs overriding.
        return input.incrementToken();
    }
}
