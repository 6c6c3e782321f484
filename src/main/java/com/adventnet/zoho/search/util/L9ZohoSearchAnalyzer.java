/*
 * A Lucene analyzer whose token chain is: classic tokenizer, ClassicFilter, lowercasing, optional
 * stop-word, synonym and email filters, then ICU folding limited to Greek and Latin characters.
 * Which optional filters apply is fixed at construction.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.lucene.ZSL9ClassicTokenizer;
import com.ibm.icu.text.FilteredNormalizer2;
import com.ibm.icu.text.Normalizer2;
import com.ibm.icu.text.UnicodeSet;

import java.io.Reader;
import java.io.StringReader;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.StopwordAnalyzerBase;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.classic.ClassicFilter;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.StopFilter;
import org.apache.lucene.analysis.icu.ICUFoldingFilter;
import org.apache.lucene.analysis.icu.ICUNormalizer2Filter;
import org.apache.lucene.analysis.synonym.SynonymFilter;
import org.apache.lucene.analysis.synonym.SynonymMap;

public class L9ZohoSearchAnalyzer extends StopwordAnalyzerBase {

    /**
     * Folding data is loaded once per class from the utr30.nrm resource that ships beside
     * ICUFoldingFilter.
     */
    private static Normalizer2 normalizer2 = Normalizer2.getInstance(ICUFoldingFilter.class.getResourceAsStream("utr30.nrm"), "utr30", Normalizer2.Mode.COMPOSE);
    private static final CharArraySet ELISION_CHAR_ARRAY_SET = new CharArraySet(SearchDFSConstants.ELISION_CHAR_LIST, true);
    public static final Logger LOGGER = Logger.getLogger(L9ZohoSearchAnalyzer.class.getName());

    private boolean applyEmailFilter = true;
    private boolean indexEmailFilter = false;
    private boolean synonymFilter = false;
    private boolean stopFilter = false;

    private SynonymMap synonymMap = null;

    /**
     * An empty stopword set leaves the stop filter off.
     */
    public L9ZohoSearchAnalyzer(boolean applyEmailFilter, boolean indexEmailFilter) throws Exception {
        this(loadStopwordSet(new StringReader("")), applyEmailFilter, indexEmailFilter, null);
    }

    public L9ZohoSearchAnalyzer(boolean applyEmailFilter, boolean indexEmailFilter, SynonymMap.Builder synonymMapBuilder) throws Exception {
        this(loadStopwordSet(new StringReader("")), applyEmailFilter, indexEmailFilter, synonymMapBuilder);
    }

    /**
     * The synonym map is built once here and shared by every token stream; the stop filter is
     * enabled only when the set has at least one word.
     */
    public L9ZohoSearchAnalyzer(CharArraySet stopWords, boolean applyEmailFilter, boolean indexEmailFilter, SynonymMap.Builder synonymMapBuilder) throws Exception {
        super(stopWords);
        this.applyEmailFilter = applyEmailFilter;
        this.indexEmailFilter = indexEmailFilter;
        if (synonymMapBuilder != null) {
            synonymMap = synonymMapBuilder.build();
            synonymFilter = true;
        }
        if (stopWords.size() > 0) {
            stopFilter = true;
        }
    }

    /**
     * Stop words come from the reader; the email filter is on, email indexing mode is off, and
     * there are no synonyms.
     */
    public L9ZohoSearchAnalyzer(Reader stopwords) throws Exception {
        this(loadStopwordSet(stopwords), true, false, null);
    }

    /**
     * Terms normalized through this path are only lowercased, not ICU-folded as tokens from
     * createComponents are.
     */
    @Override
    protected TokenStream normalize(String fieldName, TokenStream in) {
        return new LowerCaseFilter(in);
    }

    @Override
    protected Analyzer.TokenStreamComponents createComponents(String fieldName) {
        final ZSL9ClassicTokenizer src = new ZSL9ClassicTokenizer();
        src.setMaxTokenLength(255);
        TokenStream tok = new ClassicFilter(src);
        tok = new LowerCaseFilter(tok);
        // Stop words are removed before synonym matching, so a removed word cannot start a synonym
        // match. The synonym filter ignores case.
        if (stopFilter) {
            tok = new StopFilter(tok, stopwords);
        }
        if (synonymFilter) {
            tok = new SynonymFilter(tok, synonymMap, true);
        }
        if (applyEmailFilter) {
            tok = new L9EmailFilter(tok, indexEmailFilter);
        }
        // Fold only Greek and Latin characters
        final UnicodeSet unicodeSet = new UnicodeSet().applyPattern("[[:Greek:][:Latin:]]");
        // FilteredNormalizer2 applies folding only to characters in the set; characters from other
        // scripts pass through unchanged.
        final Normalizer2 normalizeFilter = new FilteredNormalizer2(normalizer2, unicodeSet);
        tok = new ICUNormalizer2Filter(tok, normalizeFilter);
        // When components are reused for a new reader, the token length limit is set again along
        // with the reader.
        return new Analyzer.TokenStreamComponents(r -> {
            src.setMaxTokenLength(255);
            src.setReader(r);
        }, tok);
    }

}
