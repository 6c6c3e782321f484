/*
 * Builds a throwaway in-memory Lucene index from a JSON array and runs one parsed query over it,
 * ranked by relevance. Each object becomes a document with a stored int id and stored text fields
 * for the requested keys. The result list is built by ZSQueryUtil from the given start and count,
 * using that id field.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.lucene.ZSQueryUtil;

import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.IntField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.store.BaseDirectory;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Indexes JSON data into a temporary in-memory index and searches it.
 */
public class RAMIndexer {
    /**
     * Holds each document's position in the input array, so results can be traced back to their
     * JSON objects.
     */
    private static String idField="ZS_pk_id";
    
    /**
     * Builds a new index on every call, so nothing is shared between searches.
     */
    public static List indexAndSearch(JSONArray dataArray, String queryString, String[] fields, int noOfResults, int start) throws Exception {
        BaseDirectory dir=createTempRAMIndex(dataArray,fields);
        return search(dir,queryString,noOfResults,start);
    }
    
    public static BaseDirectory createTempRAMIndex(JSONArray dataArray, String[] fields) throws Exception {
        
        Analyzer analyzer = ZSQueryUtil.getZSAnalyzer(true, false);

        BaseDirectory dir = ZSQueryUtil.getInMemoryDirectory();

        IndexWriterConfig config = ZSQueryUtil.getIndexWriterConfig(analyzer);

        IndexWriter indexWriter = new IndexWriter(dir, config);
        
        // Ids run 0, 1, 2, … in array order; the third object gets id 2.
        int id=0;
        for(int dataArrIndex=0;dataArrIndex<dataArray.length();dataArrIndex++){
            JSONObject jsonObject=dataArray.getJSONObject(dataArrIndex);
            Document document = new Document();
            document.add(new IntField(idField, id++, Field.Store.YES));
            for(int fieldArrIndex=0;fieldArrIndex<fields.length;fieldArrIndex++){
                // Keys missing from an object are skipped. Present values are turned into text by
                // string concatenation, so the number 42 is indexed as "42".
                if(jsonObject.has(fields[fieldArrIndex]))
                {
                    document.add(new TextField(fields[fieldArrIndex], ""+jsonObject.get(fields[fieldArrIndex]), Field.Store.YES));
                }
            }
            
            indexWriter.addDocument(document);
        }
        
        // Closing the writer commits the documents so the search that follows can see them.
        indexWriter.close();
        
        return dir;
    }
    
    public static List search(BaseDirectory dir, String queryString, int noOfResults, int start) throws Exception
    {
        boolean doScores = true;
        Sort sort = Sort.RELEVANCE;
        Query query = parseQuery(queryString);
        return ZSQueryUtil.getResultListFromRAMDirectory(dir, query, start, noOfResults, sort, doScores, idField);
    }
    
    private static Query parseQuery(String queryStr) throws Exception
    {
        // Uses the same analyzer arguments as indexing, so query terms are split the same way as
        // the indexed text.
        Analyzer analyzer = ZSQueryUtil.getZSAnalyzer(true,false);
        QueryParser parser = ZSQueryUtil.getQueryParser(analyzer);
        return parser.parse(queryStr);
    }
}
