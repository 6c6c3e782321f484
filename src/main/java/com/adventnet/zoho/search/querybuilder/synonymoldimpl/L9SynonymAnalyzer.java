/*
 * Analyzer that splits text on whitespace and passes the tokens through a synonym filter built
 * from the SynonymMap given at construction.
 */
package com.adventnet.zoho.search.querybuilder.synonymoldimpl;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.analysis.synonym.SynonymFilter;
import org.apache.lucene.analysis.synonym.SynonymMap;

public final class L9SynonymAnalyzer extends Analyzer
{
    private SynonymMap synonymMap;

    public L9SynonymAnalyzer(SynonymMap synonymMap)
    {
        this.synonymMap = synonymMap;
    }

    protected Analyzer.TokenStreamComponents createComponents(String fieldName)
    {
        final WhitespaceTokenizer src = new WhitespaceTokenizer();
        // The true argument makes synonym matching ignore case. No other normalisation is applied,
        // so punctuation stays attached to tokens.
        TokenStream tok = new SynonymFilter(src, synonymMap, true);
        return new Analyzer.TokenStreamComponents(src, tok);
    }
}
