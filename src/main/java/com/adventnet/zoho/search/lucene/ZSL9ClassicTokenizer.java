/*
 * Splits text with the classic grammar by holding an inner ClassicTokenizer and relaying its
 * stream. reset hands this tokenizer's input reader to the inner one, each incrementToken advances
 * it and copies its attribute values here, and end and close pass through to it. Callers must keep
 * the usual Tokenizer order (setReader, reset, incrementToken until false, end, close), because
 * the inner tokenizer only sees input after reset.
 */
package com.adventnet.zoho.search.lucene;

import java.io.IOException;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.classic.ClassicTokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;

/**
 * Classic tokenizer for the Lucene 9 analyzers. Lucene's ClassicTokenizer (final) does the
 * tokenizing underneath: it reads this tokenizer's input, and each of its tokens (term, offsets,
 * position increment and type such as &lt;EMAIL&gt;) is copied into this tokenizer's attributes.
 */
public final class ZSL9ClassicTokenizer extends Tokenizer {

    private final ClassicTokenizer classicTokenizer = new ClassicTokenizer();

    public ZSL9ClassicTokenizer() {
        // copyTo needs every attribute the inner tokenizer carries to exist here as well, so all
        // four are registered up front.
        addAttribute(CharTermAttribute.class);
        addAttribute(OffsetAttribute.class);
        addAttribute(PositionIncrementAttribute.class);
        addAttribute(TypeAttribute.class);
    }

    public void setMaxTokenLength(int length) {
        classicTokenizer.setMaxTokenLength(length);
    }

    @Override
    public boolean incrementToken() throws IOException {
        clearAttributes();
        if (!classicTokenizer.incrementToken()) {
            return false;
        }
        classicTokenizer.copyTo(this);
        return true;
    }

    @Override
    public void reset() throws IOException {
        // super.reset must run first, because it is what makes input the reader given through
        // setReader.
        super.reset();
        // The inner tokenizer reads this same reader, and setting it on every reset keeps it
        // following this tokenizer's reader across reuse.
        classicTokenizer.setReader(input);
        classicTokenizer.reset();
    }

    @Override
    public void end() throws IOException {
        super.end();
        classicTokenizer.end();
        // After end the inner tokenizer holds the final offset, and copying it here passes that
        // offset on to consumers.
        classicTokenizer.copyTo(this);
    }

    @Override
    public void close() throws IOException {
        classicTokenizer.close();
        super.close();
    }
}
