/*
 * Stand-in for the DFS data node's Lucene 9 index handler of stores with chunking enabled
 * (VectorizerUtil.getVectorIndexHandlerClassName). It is the vector index handler, and each
 * chunk in the document's vector file ("_zs_chunk_vector/<chunk>/<field>" with its text in
 * "_zs_chunk_src/<chunk>/<field>") also becomes a document of its own: doc_type "1", unique key
 * "<parent key>$$<chunk>", parent_ld_id the parent's key (as VectorChunkSearcher reads them).
 * A parent's chunks are replaced with it and deleted with it. Lucene 9 does the work.
 */
package com.adventnet.zoho.search.dfs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.json.JSONObject;

import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.util.LuceneIndexConstants;

public class Lucene9ChunkIndexHandler extends Lucene9VectorIndexHandler {

	private static final String CHUNK_SOURCE_FIELD = "_zs_chunk_src";

	public Lucene9ChunkIndexHandler(BlockInfo blockInfo) {
		super(blockInfo);
	}

	@Override
	protected void addDocuments(Batch batch, JSONObject change, Document document) throws Exception {
		boolean isNewFieldModel = Lucene9Fields.isNewFieldModel(batch.properties);
		String pkField = change.optString("pk_field", Lucene9Fields.getFieldName(LuceneIndexConstants.Field.LD_ID, isNewFieldModel));
		String parentField = Lucene9Fields.getFieldName(LuceneIndexConstants.Field.PARENT_LD_ID, isNewFieldModel);
		String ldId = String.valueOf(change.opt(pkField));
		batch.writer.deleteDocuments(new TermQuery(new Term(parentField, ldId)));
		Map<String, Document> chunks = new LinkedHashMap<>();
		Map<String, String> entries = readVectorFile(batch, change);
		for (Map.Entry<String, String> entry : entries.entrySet()) {
			String[] parts = entry.getKey().split("/");
			if (parts.length == 3 && parts[0].equals("_zs_chunk_vector")) {
				Document chunk = chunks.computeIfAbsent(parts[1], chunkId -> newChunk(batch, change, pkField, parentField, ldId + "$$" + chunkId));
				addVector(batch, change, chunk, parts[2], entry.getValue());
				String source = entries.get("_zs_chunk_src/" + parts[1] + "/" + parts[2]);
				if (source != null) {
					Lucene9Fields.addField(chunk, CHUNK_SOURCE_FIELD, source, Lucene9Fields.TEXT + "0", true);
					chunk.add(new TextField(Lucene9Fields.getFieldName(LuceneIndexConstants.Field.ALL_FIELDS, isNewFieldModel), source, Field.Store.NO));
				}
			}
		}
		super.addDocuments(batch, change, document);
		for (Document chunk : chunks.values()) {
			batch.writer.addDocument(chunk);
		}
	}

	private static Document newChunk(Batch batch, JSONObject change, String pkField, String parentField, String chunkLdId) {
		boolean isNewFieldModel = Lucene9Fields.isNewFieldModel(batch.properties);
		batch.fields.putKind(CHUNK_SOURCE_FIELD, Lucene9Fields.TEXT + "0");
		batch.fields.putKind(parentField, Lucene9Fields.KEYWORD);
		batch.fields.putKind(Lucene9Fields.getFieldName(LuceneIndexConstants.Field.DOC_TYPE, isNewFieldModel), Lucene9Fields.KEYWORD);
		JSONObject chunkChange = new JSONObject();
		chunkChange.put("service", change.opt("service"));
		chunkChange.put("module_id", change.opt("module_id"));
		chunkChange.put("pk_field", pkField);
		chunkChange.put(pkField, chunkLdId);
		Document chunk = batch.fields.toDocument(chunkChange, batch.properties);
		Lucene9Fields.addField(chunk, parentField, String.valueOf(change.opt(pkField)), Lucene9Fields.KEYWORD, true);
		Lucene9Fields.addField(chunk, Lucene9Fields.getFieldName(LuceneIndexConstants.Field.DOC_TYPE, isNewFieldModel), "1", Lucene9Fields.KEYWORD, true);
		return chunk;
	}

	/**
	 * Deletes the chunks of the documents the query matches, then the documents.
	 */
	@Override
	protected void deleteDocuments(Batch batch, Query query) throws Exception {
		boolean isNewFieldModel = Lucene9Fields.isNewFieldModel(batch.properties);
		String parentField = Lucene9Fields.getFieldName(LuceneIndexConstants.Field.PARENT_LD_ID, isNewFieldModel);
		IndexSearcher searcher = batch.searcher();
		int count = searcher.count(query);
		List<Term> parents = new ArrayList<>();
		if (count > 0) {
			for (ScoreDoc hit : searcher.search(query, count).scoreDocs) {
				Document document = searcher.storedFields().document(hit.doc);
				for (String pkField : new String[]{LuceneIndexConstants.Field.LD_ID.oldKey, LuceneIndexConstants.Field.LD_ID.newKey}) {
					if (document.get(pkField) != null) {
						parents.add(new Term(parentField, document.get(pkField)));
					}
				}
			}
		}
		if (!parents.isEmpty()) {
			batch.writer.deleteDocuments(parents.toArray(new Term[0]));
		}
		super.deleteDocuments(batch, query);
	}
}
