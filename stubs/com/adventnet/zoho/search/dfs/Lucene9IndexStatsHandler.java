/*
 * Stand-in for the DFS data node's Lucene 9 index statistics handler, the class the program
 * names for index stats (SearchGridUtil.getIndexStatsHandlerClassName). This machine is the only
 * data node: fs.object.SocketWrapper makes the handler for the request's block and calls it.
 * Lucene 9 reads the block's live index (see Lucene9Block); the replies carry the keys
 * migration.IndexStats and IndexSplitter read (No of Docs, No of Deleted Docs, Block_Details,
 * Segment Detail, Module Wise Docs Count, FIELDS_LIST, FieldTermDetails...).
 */
package com.adventnet.zoho.search.dfs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.FieldInfos;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.SegmentCommitInfo;
import org.apache.lucene.index.SegmentInfos;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.util.Version;
import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.util.LuceneIndexConstants;

public class Lucene9IndexStatsHandler {

	private final BlockInfo blockInfo;

	public Lucene9IndexStatsHandler(BlockInfo blockInfo) {
		this.blockInfo = blockInfo;
	}

	private Path getIndexDir() throws FSException {
		return Lucene9Block.getBlockDir(blockInfo).resolve(Lucene9Block.LIVE_INDEX);
	}

	private JSONObject reply(JSONObject values) {
		JSONObject reply = Lucene9IndexHandler.getSuccessReply();
		values.keySet().forEach(key -> reply.put(key, values.get(key)));
		reply.put("time", System.currentTimeMillis());
		return reply;
	}

	/**
	 * Documents, deleted documents, segments and sizes of the block; IS_EMPTY_BLOCK when it has no
	 * index or no documents.
	 */
	public String indexStats(HashMap request) throws Exception {
		Path indexDir = getIndexDir();
		JSONObject stats = Lucene9Block.read(indexDir, (reader, fields) -> {
			JSONObject values = new JSONObject();
			values.put("No of Docs", reader.numDocs());
			values.put("No of Deleted Docs", reader.numDeletedDocs());
			values.put("No of Segments", reader.leaves().size());
			values.put("LUCENE_VERSION", Version.LATEST.toString());
			values.put("IS_EMPTY_BLOCK", reader.numDocs() == 0);
			JSONObject details = new JSONObject();
			details.put("Block ID", blockInfo.getBlockId());
			details.put("Block Size", Lucene9Block.getSize(Lucene9Block.getBlockDir(blockInfo)));
			details.put("No of Docs", reader.numDocs());
			details.put("No of Del Docs", reader.numDeletedDocs());
			JSONArray segmentSizes = new JSONArray();
			for (JSONObject segment : getSegments(reader, indexDir)) {
				segmentSizes.put(segment.getLong("Segment Sizes"));
			}
			details.put("Segment Sizes", segmentSizes);
			values.put("Block_Details", details);
			return values;
		});
		if (stats == null) {
			stats = new JSONObject();
			stats.put("IS_EMPTY_BLOCK", true);
		}
		return reply(stats).toString();
	}

	/**
	 * Documents per value of the KEY field (module_id): for the values in VALUE, or all values.
	 */
	public String groupByUsingTotalHitCounter(HashMap request) throws Exception {
		return groupBy(request);
	}

	public String groupByUsingGroupingSearch(HashMap request) throws Exception {
		return groupBy(request);
	}

	private String groupBy(HashMap request) throws Exception {
		String key = String.valueOf(request.getOrDefault("KEY", "module_id"));
		List<?> values = (List<?>) request.get("VALUE");
		JSONObject grouped = Lucene9Block.read(getIndexDir(), (reader, fields) -> {
			String field = fields.getKind(key) != null ? key : fields.getKind("_zs_" + key) != null ? "_zs_" + key : key;
			JSONArray counts = new JSONArray();
			IndexSearcher searcher = new IndexSearcher(reader);
			Iterable<?> groups = values;
			if (groups == null) {
				java.util.Set<String> all = new java.util.TreeSet<>();
				for (LeafReaderContext leaf : reader.leaves()) {
					Terms terms = leaf.reader().terms(field);
					if (terms != null) {
						for (org.apache.lucene.index.TermsEnum termsEnum = terms.iterator(); termsEnum.next() != null; ) {
							all.add(termsEnum.term().utf8ToString());
						}
					}
				}
				groups = all;
			}
			for (Object value : groups) {
				int count = searcher.count(new TermQuery(new Term(field, String.valueOf(value))));
				if (count > 0) {
					JSONObject module = new JSONObject();
					module.put("Module ID", String.valueOf(value));
					module.put("No of Docs", count);
					counts.put(module);
				}
			}
			JSONObject result = new JSONObject();
			result.put("Module Wise Docs Count", counts);
			result.put("IS_EMPTY_BLOCK", reader.numDocs() == 0);
			return result;
		});
		if (grouped == null) {
			grouped = new JSONObject();
			grouped.put("IS_EMPTY_BLOCK", true);
		}
		return reply(grouped).toString();
	}

	/**
	 * The stored fields of the document with the given unique key (ld_id) and where it is.
	 */
	public String perDocIndexStats(HashMap request) throws Exception {
		String ldId = String.valueOf(request.get("ld_id"));
		JSONObject found = Lucene9Block.read(getIndexDir(), (reader, fields) -> {
			IndexSearcher searcher = new IndexSearcher(reader);
			for (String field : new String[]{LuceneIndexConstants.Field.LD_ID.oldKey, LuceneIndexConstants.Field.LD_ID.newKey}) {
				ScoreDoc[] hits = searcher.search(new TermQuery(new Term(field, ldId)), 1).scoreDocs;
				if (hits.length > 0) {
					Document document = searcher.storedFields().document(hits[0].doc);
					JSONObject result = new JSONObject();
					result.put("Block ID", blockInfo.getBlockId());
					result.put("Doc ID", hits[0].doc);
					result.put("Stored Fields", Lucene9Fields.toJSON(document));
					return result;
				}
			}
			return null;
		});
		return reply(found == null ? new JSONObject() : found).toString();
	}

	/**
	 * Terms, documents with the field and term frequencies of one field.
	 */
	public String fieldStats(HashMap request) throws Exception {
		String field = String.valueOf(request.get("field"));
		JSONObject stats = Lucene9Block.read(getIndexDir(), (reader, fields) -> getFieldStats(reader, field, fields.getKind(field)));
		return reply(stats == null ? new JSONObject() : stats).toString();
	}

	/**
	 * The statistics of every field of the block (FieldTermDetails).
	 */
	public String allFieldStats(HashMap request) throws Exception {
		JSONObject stats = Lucene9Block.read(getIndexDir(), (reader, fields) -> {
			JSONArray details = new JSONArray();
			for (FieldInfo fieldInfo : FieldInfos.getMergedFieldInfos(reader)) {
				details.put(getFieldStats(reader, fieldInfo.name, fields.getKind(fieldInfo.name)));
			}
			JSONObject result = new JSONObject();
			result.put("FieldTermDetails", details);
			return result;
		});
		return reply(stats == null ? new JSONObject() : stats).toString();
	}

	private static JSONObject getFieldStats(IndexReader reader, String field, String kind) throws Exception {
		JSONObject stats = new JSONObject();
		stats.put("FieldName", field);
		stats.putOpt("Kind", kind);
		long termCount = 0;
		long docCount = 0;
		long totalTermFreq = 0;
		for (LeafReaderContext leaf : reader.leaves()) {
			Terms terms = leaf.reader().terms(field);
			if (terms != null) {
				termCount += terms.size();
				docCount += terms.getDocCount();
				totalTermFreq += terms.getSumTotalTermFreq();
			}
		}
		stats.put("No of Terms", termCount);
		stats.put("No of Docs", docCount);
		stats.put("Total Term Frequency", totalTermFreq);
		return stats;
	}

	/**
	 * Segments (Segment Detail: Segment_FileName, Segment Sizes, docs), fields, files and
	 * commits of the block's index.
	 */
	public String getBlockMetaInfo(HashMap request) throws Exception {
		Path indexDir = getIndexDir();
		JSONObject info = Lucene9Block.read(indexDir, (reader, fields) -> {
			JSONObject result = new JSONObject();
			result.put("Block ID", blockInfo.getBlockId());
			result.put("No of Segments", reader.leaves().size());
			result.put("No of Fields", FieldInfos.getMergedFieldInfos(reader).size());
			result.put("No of Index Files", Lucene9Block.getFileCount(indexDir));
			result.put("No of Commits", DirectoryReader.listCommits(reader.directory()).size());
			result.put("No of Docs", reader.numDocs());
			result.put("No of Del Docs", reader.numDeletedDocs());
			result.put("Block Size", Lucene9Block.getSize(Lucene9Block.getBlockDir(blockInfo)));
			result.put("Segment Detail", new JSONArray(getSegments(reader, indexDir)));
			return result;
		});
		return reply(info == null ? new JSONObject() : info).toString();
	}

	/**
	 * The names of the fields of the block's index.
	 */
	public String getBlockFields(HashMap request) throws Exception {
		JSONObject names = Lucene9Block.read(getIndexDir(), (reader, fields) -> {
			JSONArray list = new JSONArray();
			for (FieldInfo fieldInfo : FieldInfos.getMergedFieldInfos(reader)) {
				list.put(fieldInfo.name);
			}
			JSONObject result = new JSONObject();
			result.put("Block ID", blockInfo.getBlockId());
			result.put("FIELDS_LIST", list);
			return result;
		});
		return reply(names == null ? new JSONObject() : names).toString();
	}

	/**
	 * The files of the block's index with their sizes.
	 */
	public String indexFileStats(HashMap request) throws Exception {
		Path indexDir = getIndexDir();
		JSONObject files = new JSONObject();
		if (Files.isDirectory(indexDir)) {
			try (Stream<Path> paths = Files.list(indexDir)) {
				for (Path file : (Iterable<Path>) paths::iterator) {
					files.put(file.getFileName().toString(), Files.size(file));
				}
			}
		}
		JSONObject result = new JSONObject();
		result.put("Block ID", blockInfo.getBlockId());
		result.put("Index Files", files);
		result.put("Total Size", Lucene9Block.getSize(indexDir));
		return reply(result).toString();
	}

	private static List<JSONObject> getSegments(IndexReader reader, Path indexDir) throws Exception {
		java.util.List<JSONObject> segments = new java.util.ArrayList<>();
		SegmentInfos infos = SegmentInfos.readLatestCommit(((DirectoryReader) reader).directory());
		for (SegmentCommitInfo info : infos) {
			JSONObject segment = new JSONObject();
			segment.put("Segment_FileName", info.info.name);
			segment.put("Segment Sizes", info.sizeInBytes());
			segment.put("No of Docs", info.info.maxDoc() - info.getDelCount());
			segment.put("No of Del Docs", info.getDelCount());
			segments.add(segment);
		}
		return segments;
	}
}
