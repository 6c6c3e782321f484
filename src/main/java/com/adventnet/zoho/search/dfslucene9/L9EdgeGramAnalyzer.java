/*
 * Builds a Lucene analyzer for edge-gram indexing. Text is split by the classic tokenizer, cleaned
 * by ClassicFilter and lowercased, then optionally passed through stop-word removal, synonym
 * expansion and an email filter. Greek and Latin characters are then folded with the UTR30 data,
 * and L9EdgeGramFilter is applied last. The constructors only decide which optional stages are
 * switched on, and createComponents assembles the chain from those flags each time it is called.
 * normalize gives the lighter path used for single query terms.
 */
package com.adventnet.zoho.search.dfslucene9;

import com.adventnet.zoho.search.lucene.ZSL9ClassicTokenizer;
import com.adventnet.zoho.search.util.L9EmailFilter;
import com.ibm.icu.text.FilteredNormalizer2;
import com.ibm.icu.text.Normalizer2;
import com.ibm.icu.text.UnicodeSet;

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

public class L9EdgeGramAnalyzer extends StopwordAnalyzerBase {

    /**
     * The folding data is loaded once from the resource bundled with ICUFoldingFilter and shared
     * by every instance and every field.
     */
    private static Normalizer2 normalizer2 = Normalizer2.getInstance(ICUFoldingFilter.class.getResourceAsStream("utr30.nrm"), "utr30", Normalizer2.Mode.COMPOSE);
    public static final Logger LOGGER = Logger.getLogger(L9EdgeGramAnalyzer.class.getName());

    private boolean applyEmailFilter;
    private boolean applyIndexEmailFilter;
    private boolean synonymFilter = false;
    private boolean stopFilter = false;
    private SynonymMap synonymMap = null;

    public L9EdgeGramAnalyzer(boolean applyEmailFilter,boolean applyIndexEmailFilter) throws Exception {
        // An empty reader gives an empty stop set, so stopFilter stays false and no StopFilter is
        // added.
        this(loadStopwordSet(new StringReader("")), applyEmailFilter, applyIndexEmailFilter, null);
    }

    public L9EdgeGramAnalyzer(boolean applyEmailFilter,boolean applyIndexEmailFilter, SynonymMap.Builder synonymMapBuilder) throws Exception {
        this(loadStopwordSet(new StringReader("")), applyEmailFilter, applyIndexEmailFilter, synonymMapBuilder);
    }

    public L9EdgeGramAnalyzer(CharArraySet stopWords, boolean applyEmailFilter, boolean applyIndexEmailFilter, SynonymMap.Builder synonymMapBuilder) throws Exception{
        super(stopWords);

        this.applyEmailFilter = applyEmailFilter;
        this.applyIndexEmailFilter = applyIndexEmailFilter;

        if(synonymMapBuilder != null)
        {
            // The map is built once here, so builder errors surface from the constructor and all
            // fields share one map.
            synonymMap = synonymMapBuilder.build();
            synonymFilter = true;
        }

        // Only a non-empty set switches on the StopFilter stage, since an empty set would remove
        // nothing.
        if(stopWords.size() > 0)
        {
            stopFilter = true;
        }
    }

    @Override
    protected TokenStream normalize(String fieldName, TokenStream in) {
        // Terms normalized through this path are only lowercased; the folding and gram stages of
        // createComponents are not applied.
        return new LowerCaseFilter(in);
    }

    /**
     * Creates the {@link TokenStreamComponents} that is used for the given field in tokenizing the data
     * @param fieldName field name
     * @return {@link TokenStreamComponents}
     */
    @Override
    protected Analyzer.TokenStreamComponents createComponents(String fieldName) {

        final ZSL9ClassicTokenizer src = new ZSL9ClassicTokenizer();
        // The 255 limit matches the largest gram size requested at the end of the chain.
        src.setMaxTokenLength(255);

        TokenStream tok = new ClassicFilter(src);
        tok = new LowerCaseFilter(tok);

        if (stopFilter) {
            tok = new StopFilter(tok, stopwords);
        }

        if(synonymFilter)
        {
            // The true argument makes synonym matching ignore case, which the preceding
            // LowerCaseFilter already ensures.
            tok = new SynonymFilter(tok, synonymMap, true);
        }

        if(applyEmailFilter)
        {
            tok = new L9EmailFilter(tok, applyIndexEmailFilter);
        }

        // The set and the filtered normalizer are rebuilt on every call, and characters outside
        // Greek and Latin pass through unfolded.
        UnicodeSet unicodeSet = new UnicodeSet().applyPattern("[[:Greek:][:Latin:]]");
        Normalizer2 normalizeFilter = new FilteredNormalizer2(normalizer2, unicodeSet);

        tok = new ICUNormalizer2Filter(tok, normalizeFilter);
        // Grams are requested from 2 up to 255 characters, with the flag passed as true.
        tok = new L9EdgeGramFilter(tok,2, 255, true);

        // The same components are reused across documents, so the length limit is set again before
        // each new reader is attached.
        return new Analyzer.TokenStreamComponents((r -> {
            src.setMaxTokenLength(255);
            src.setReader(r);
        }), tok);
    }
}
