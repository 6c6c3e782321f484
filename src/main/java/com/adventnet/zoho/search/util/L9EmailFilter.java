/*
 * Token filter that expands each e-mail token into its words by holding them in a queue between
 * calls to incrementToken, so one input token can produce several output tokens. The address's
 * attribute state is captured once, and each queued word is emitted by restoring that state and
 * then overwriting the term, type and position increment. reset must run before a new stream so
 * that no words from the last one are left in the queue.
 */
package com.adventnet.zoho.search.util;

import java.io.IOException;
import java.util.LinkedList;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.classic.ClassicTokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;

/**
 * Splits e-mail tokens (type &lt;EMAIL&gt; from the classic tokenizer) into their words, cut at
 * every character that is not a letter or digit: "john.doe@zoho.com" gives john, doe, zoho and
 * com, one position after the other. At index time (indexEmailFilter) the whole address is kept
 * in front of its words, so both the address and its words can be searched; at query time the
 * address is replaced by its words. Other tokens pass unchanged.
 */
public final class L9EmailFilter extends TokenFilter {

    private static final String EMAIL_TYPE = ClassicTokenizer.TOKEN_TYPES[ClassicTokenizer.EMAIL];
    private static final String WORD_TYPE = ClassicTokenizer.TOKEN_TYPES[ClassicTokenizer.ALPHANUM];

    private final boolean indexEmailFilter;
    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
    private final PositionIncrementAttribute posIncAtt = addAttribute(PositionIncrementAttribute.class);
    private final TypeAttribute typeAtt = addAttribute(TypeAttribute.class);
    private final LinkedList<String> pendingWords = new LinkedList<>();
    /**
     * Captured after the split, so it holds the address token as it was read; every attribute the
     * state holds, such as offsets, is shared by all of that address's words.
     */
    private State emailState;

    public L9EmailFilter(TokenStream input) {
        this(input, false);
    }

    public L9EmailFilter(TokenStream input, boolean indexEmailFilter) {
        super(input);
        this.indexEmailFilter = indexEmailFilter;
    }

    @Override
    public boolean incrementToken() throws IOException {
        // Queued words are drained before the next input token is read, which keeps each address's
        // words right after it.
        if (!pendingWords.isEmpty()) {
            restoreState(emailState);
            termAtt.setEmpty().append(pendingWords.removeFirst());
            typeAtt.setType(WORD_TYPE);
            posIncAtt.setPositionIncrement(1);
            return true;
        }
        if (!input.incrementToken()) {
            return false;
        }
        if (EMAIL_TYPE.equals(typeAtt.type())) {
            // The split gives an empty first piece when the address starts with a separator, e.g.
            // ".a@b" gives "", a and b; empty pieces are dropped.
            for (String word : termAtt.toString().split("[^\\p{L}\\p{N}]+")) {
                if (!word.isEmpty()) {
                    pendingWords.add(word);
                }
            }
            emailState = captureState();
            // At index time the address itself goes out here unchanged and its words follow on
            // later calls. If no word was found, the token passes unchanged in either mode.
            if (!indexEmailFilter && !pendingWords.isEmpty()) {
                // The first word takes the place, and the position increment, of the address.
                termAtt.setEmpty().append(pendingWords.removeFirst());
                typeAtt.setType(WORD_TYPE);
            }
        }
        return true;
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        pendingWords.clear();
        emailState = null;
    }
}
