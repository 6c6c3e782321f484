/*
 * Builds a five-document in-memory index once, using an analyzer from ZSQueryUtil, then checks the
 * hit order and scores of the helper's boolean, resolver, equal-score and fuzzy queries. Each
 * document gets a stored id equal to its position in DOCS and an unstored all_fields text. ids
 * maps hits back to those positions, so the assertions compare id arrays in rank order.
 */
package com.adventnet.zoho.search.lucene;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.zoho.search.lucene.luceneinterface.BooleanQueryInterface;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.BaseDirectory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Queries built through ZSQueryUtil (the Lucene 9 query helper) over a small in-memory index.
 */
public class L9QueryHelperTest {

    /**
     * The ids are the positions, 0 to 4; document 3 holds the email address for the tokenizing
     * test.
     */
    private static final String[] DOCS = {"open", "re open ticket", "closed ticket", "john.doe@zoho.com wrote about tickets", "open ticket pending"};
    private static IndexSearcher searcher;

    @BeforeAll
    public static void index() throws Exception {
        BaseDirectory dir = ZSQueryUtil.getInMemoryDirectory();
        // The writer is closed by the try block, which commits the documents before the reader
        // opens the directory.
        try (IndexWriter writer = new IndexWriter(dir, ZSQueryUtil.getIndexWriterConfig(ZSQueryUtil.getZSAnalyzer(true, true)))) {
            for (int i = 0; i < DOCS.length; i++) {
                Document doc = new Document();
                doc.add(new StringField("id", "" + i, Field.Store.YES));
                doc.add(new TextField("all_fields", DOCS[i], Field.Store.NO));
                writer.addDocument(doc);
            }
        }
        searcher = new IndexSearcher(DirectoryReader.open(dir));
    }

    private static TopDocs search(Query query) throws Exception {
        // 10 is more than the five documents, so every match is returned.
        return searcher.search(query, 10);
    }

    private static String[] ids(TopDocs topDocs) throws Exception {
        String[] ids = new String[topDocs.scoreDocs.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = searcher.storedFields().document(topDocs.scoreDocs[i].doc).get("id");
        }
        return ids;
    }

    /**
     * Adds two SHOULD clauses to the given builder. In twoOfThree they follow the "closed" clause,
     * making three clauses.
     */
    private static Query openOrTicket(BooleanQueryInterface booleanQuery) {
        booleanQuery.add(new TermQuery(new Term("all_fields", "open")), Occur.SHOULD);
        booleanQuery.add(new TermQuery(new Term("all_fields", "ticket")), Occur.SHOULD);
        return booleanQuery.getQuery();
    }

    @Test
    public void coordScalesByMatchedClauses() throws Exception {
        TopDocs withCoord = search(openOrTicket(ZSQueryUtil.getBooleanQuery()));
        TopDocs withoutCoord = search(openOrTicket(ZSQueryUtil.getBooleanQuery(true)));
        // Documents 1 and 4 match both terms, 0 matches only "open" and 2 only "ticket"; document
        // 3's "tickets" matches neither.
        assertArrayEquals(new String[]{"1", "4", "0", "2"}, ids(withCoord));
        // "open" alone matches one clause of two: half the plain sum.
        assertEquals(withoutCoord.scoreDocs[2].score / 2, withCoord.scoreDocs[2].score, 1e-6);
        // Document 1 matches both clauses, so the factor is 2 / 2 = 1 and the two scores are
        // equal.
        assertEquals(withoutCoord.scoreDocs[0].score, withCoord.scoreDocs[0].score, 1e-6);
    }

    @Test
    public void requiredProhibitedAndMinimumShouldMatch() throws Exception {
        BooleanQueryInterface notClosed = ZSQueryUtil.getBooleanQuery();
        notClosed.add(new TermQuery(new Term("all_fields", "ticket")), Occur.MUST);
        notClosed.add(new TermQuery(new Term("all_fields", "closed")), Occur.MUST_NOT);
        // "ticket" matches documents 1, 2 and 4, and excluding "closed" removes document 2.
        assertArrayEquals(new String[]{"1", "4"}, ids(search(notClosed.getQuery())));

        BooleanQueryInterface twoOfThree = ZSQueryUtil.getBooleanQuery();
        twoOfThree.add(new TermQuery(new Term("all_fields", "closed")), Occur.SHOULD);
        twoOfThree.setMinimumNumberShouldMatch(2);
        openOrTicket(twoOfThree);
        // With closed, open and ticket and at least 2 required, documents 1, 2 and 4 qualify;
        // document 0 matches only one term.
        assertEquals(3, search(twoOfThree.getQuery()).scoreDocs.length);
    }

    @Test
    public void resolverQueriesPreferWholeValues() throws Exception {
        BooleanQueryInterface resolver = ZSQueryUtil.getResolverBooleanQuery();
        resolver.add(ZSQueryUtil.getResolverTermQuery(new Term("all_fields", "open")), Occur.SHOULD);
        TopDocs topDocs = search(resolver.getQuery());
        // Document 0 holds the single term and scores 1; documents 1 and 4 have three terms each
        // and tie at 1/3.
        assertArrayEquals(new String[]{"0", "1", "4"}, ids(topDocs));
        // A matching term scores 1 / number of terms in the field.
        assertEquals(1f / 3, topDocs.scoreDocs[1].score, 1e-6);

        TopDocs fuzzy = search(ZSQueryUtil.getResolverFuzzyQuery(new Term("all_fields", "opne"), 1, 0));
        assertEquals("0", ids(fuzzy)[0]);
        // The fuzzy form finds the same three documents as the exact "open", with the one-word
        // document first.
        assertEquals(3, fuzzy.scoreDocs.length);
    }

    @Test
    public void equalScoreQueriesScoreTheBoost() throws Exception {
        // With the boost of 2, every "ticket" match must score exactly 2, whatever the length of
        // its document.
        TopDocs topDocs = search(ZSQueryUtil.setBoost(ZSQueryUtil.getQueryFactory().getEqualScoreTermQuery(new Term("all_fields", "ticket")), 2f));
        assertEquals(3, topDocs.scoreDocs.length);
        for (ScoreDoc scoreDoc : topDocs.scoreDocs) {
            assertEquals(2f, scoreDoc.score, 1e-6);
        }
        assertEquals(3, search(ZSQueryUtil.getQueryFactory().getEqualScoreFuzzyQuery(new Term("all_fields", "tickt"), 1, 0)).scoreDocs.length);
    }

    @Test
    public void emailsAreIndexedWholeAndInWords() throws Exception {
        // The whole address is indexed as one term.
        assertArrayEquals(new String[]{"3"}, ids(search(new TermQuery(new Term("all_fields", "john.doe@zoho.com")))));
        Query words = ZSQueryUtil.getQueryParser(ZSQueryUtil.getZSAnalyzer(true, false)).parse("all_fields:\"john.doe@zoho.com\"");
        // Parsed with getZSAnalyzer(true, false), the quoted address becomes a phrase of its four
        // words, and that phrase also finds document 3.
        assertEquals("all_fields:\"john doe zoho com\"", words.toString());
        assertArrayEquals(new String[]{"3"}, ids(search(words)));
    }
}
