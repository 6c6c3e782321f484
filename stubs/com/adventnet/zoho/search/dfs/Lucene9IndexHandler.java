/*
 * Stand-in for the DFS data node's Lucene 9 index handler, the class the program names in its
 * index requests (SearchGridUtil.getIndexHandlerClassName). This machine is the only data node:
 * fs.object.SocketWrapper makes the handler for the request's block and calls the method the
 * request's key names. Lucene 9 does the work on the block's index in the local data folder
 * (see Lucene9Block): batches of changes (DFSIndexUtil, BulkIndexImpl) are indexed, updated and
 * deleted by their unique key or by the criteria query they carry (a document with the text the
 * grid parsed from its file in the DFS, or from the entries of its zip other than the grid's own
 * "_zs_..." ones, searched with its fields), offline change files are
 * read from the DFS and indexed, and the block copies, merges, splits and refreshes the
 * migration code asks for are made. Replies are the JSON texts DFSUtil.requestSender,
 * DFSIndexUtil.processErrorCodes and BulkIndexImpl.populateDFSResults read (STATUS, DOCS_COUNT,
 * DOCS_MODIFIED_COUNT, ERROR_CODE...). The Lucene 4 upgrade operations are not here.
 */
package com.adventnet.zoho.search.dfs;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.CodecReader;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.FilterCodecReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.SegmentReader;
import org.apache.lucene.index.StoredFields;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.FixedBitSet;
import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.fs.handler.LocalDFS;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchEARUtil;

public class Lucene9IndexHandler {

	private static final Logger LOGGER = Logger.getLogger(Lucene9IndexHandler.class.getName());

	private static final Map<String, JSONObject> FIELD_CONFIG_CACHE = new ConcurrentHashMap<>();

	/** The prefix of a document's file name ("search_<id>"). */
	private static final String FILE_PREFIX = "search_";

	protected final BlockInfo blockInfo;

	public Lucene9IndexHandler(BlockInfo blockInfo) {
		this.blockInfo = blockInfo;
	}

	/**
	 * One write on one index: the open writer, its field kinds, the request's field
	 * configuration, and what the reply reports.
	 */
	protected static final class Batch {

		final IndexWriter writer;

		final Lucene9Fields fields;

		final JSONObject properties;

		final JSONArray minorErrors = new JSONArray();

		int modified;

		Object changeId = -1;

		private DirectoryReader reader;

		Batch(IndexWriter writer, Lucene9Fields fields, JSONObject properties) {
			this.writer = writer;
			this.fields = fields;
			this.properties = properties;
		}

		/**
		 * A searcher that sees every change made so far in this write.
		 */
		IndexSearcher searcher() throws Exception {
			if (reader == null) {
				reader = DirectoryReader.open(writer);
			} else {
				DirectoryReader newer = DirectoryReader.openIfChanged(reader, writer);
				if (newer != null) {
					reader.close();
					reader = newer;
				}
			}
			return new IndexSearcher(reader);
		}

		Lucene9Queries queries(JSONObject numericFields) {
			return new Lucene9Queries(fields, Lucene9Fields.isNewFieldModel(properties), numericFields, null, properties == null ? null : properties.optJSONObject("a"));
		}

		void addMinorError(int errorCode) {
			JSONObject error = new JSONObject();
			error.put("ERROR_CODE", errorCode);
			error.put("ERROR_CHANGE_ID", changeId);
			minorErrors.put(error);
		}

		String reply() throws Exception {
			writer.setLiveCommitData(fields.getCommitData().entrySet());
			writer.commit();
			JSONObject reply = new JSONObject();
			reply.put("STATUS", "SUCCESS");
			try (DirectoryReader current = DirectoryReader.open(writer)) {
				reply.put("DOCS_COUNT", current.numDocs());
			}
			reply.put("DOCS_MODIFIED_COUNT", modified);
			if (!minorErrors.isEmpty()) {
				reply.put("ERROR_CODE", minorErrors);
			}
			if (reader != null) {
				reader.close();
			}
			return reply.toString();
		}
	}

	private interface BatchTask {
		void run(Batch batch) throws Exception;
	}

	private interface ChangeOperation {
		void apply(Batch batch, JSONObject change) throws Exception;
	}

	/**
	 * A change that fails the whole batch; its reply is the FAILURE text.
	 */
	private static final class BatchFailure extends Exception {

		private final String reply;

		BatchFailure(String reply, Throwable cause) {
			super(reply, cause);
			this.reply = reply;
		}
	}

	protected Path getBlockDir() throws FSException {
		return Lucene9Block.getBlockDir(blockInfo);
	}

	protected Path getIndexDir(String name) throws FSException {
		return getBlockDir().resolve(name);
	}

	private String runBatch(Path indexDir, JSONObject properties, BatchTask task) throws Exception {
		return Lucene9Block.write(indexDir, (writer, fields) -> {
			Batch batch = new Batch(writer, fields, properties);
			task.run(batch);
			return batch.reply();
		});
	}

	// ---- batches of changes (DFSIndexUtil, DFSUtil.sendRequestToDataNode with op type -1) ----

	public String bulkIndexOperations(byte[] compressedBatch) throws Exception {
		return bulkIndexOperations(ZSComponent.getCompressorClient().deCompressAuto(compressedBatch));
	}

	/**
	 * Applies the batch's CHANGES in order, each by the handler method its METHKEY names. A
	 * change that fails aborts the batch (nothing of it is kept) with its change id.
	 */
	public String bulkIndexOperations(String batchText) throws Exception {
		JSONObject request = new JSONObject(batchText);
		JSONObject properties = getProperties(request);
		if (properties == null) {
			return getVersionMismatchReply(request);
		}
		Map<Integer, String> methodNames = getMethodNames();
		try {
			return runBatch(getIndexDir(Lucene9Block.LIVE_INDEX), properties, batch -> {
				JSONArray changes = request.getJSONArray("CHANGES");
				for (int i = 0; i < changes.length(); i++) {
					JSONObject change = changes.getJSONObject(i);
					batch.changeId = change.opt("CHANGE_ID");
					try {
						getOperation(methodNames.get(change.optInt("METHKEY"))).apply(batch, change.getJSONObject("CHANGE_DATA_BLOB"));
					} catch (Exception e) {
						LOGGER.log(Level.WARNING, "Change " + batch.changeId + " of block " + blockInfo.getBlockId() + " failed", e);
						JSONObject failure = new JSONObject();
						failure.put("STATUS", "FAILURE");
						failure.put("ERROR_CODE", e instanceof FSException && ((FSException) e).getErrorCode() != 0 ? ((FSException) e).getErrorCode() : 90);
						failure.put("ERROR_CHANGE_ID", batch.changeId);
						failure.put("EXCEPTION_MESSAGE", String.valueOf(e));
						throw new BatchFailure(failure.toString(), e);
					}
				}
			});
		} catch (BatchFailure e) {
			return e.reply;
		}
	}

	private Map<Integer, String> getMethodNames() {
		Map<Integer, String> names = new HashMap<>();
		for (Method method : getClass().getMethods()) {
			StringBuilder key = new StringBuilder(method.getName());
			for (Class<?> type : method.getParameterTypes()) {
				key.append(type.getName());
			}
			names.put(key.toString().hashCode(), method.getName());
		}
		return names;
	}

	private ChangeOperation getOperation(String methodName) throws FSException {
		if (methodName == null) {
			throw new FSException("No handler method for the change's METHKEY", 90);
		}
		switch (methodName) {
		case "index":
			return this::addDocument;
		case "updateIndex":
			return (batch, change) -> updateDocument(batch, change, false);
		case "getAndAddIndex":
			return (batch, change) -> updateDocument(batch, change, true);
		case "removeIndex":
			return (batch, change) -> removeDocument(batch, change, true);
		case "deleteAndIndex":
			return (batch, change) -> {
				removeDocument(batch, change, false);
				addDocument(batch, change);
			};
		case "removeIndexBasedOnCriteria":
			return this::removeByCriteria;
		case "updateIndexBasedOnCriteria":
		case "updateIndexBasedOnCriteriaNew":
		case "initialSyncContentUpdate":
			return this::updateByCriteria;
		default:
			throw new FSException("Method " + methodName + " does not apply a change", 90);
		}
	}

	/**
	 * The request's properties, else the field configuration cached by updateFieldConfigCache
	 * for the request's build version; null when neither is there.
	 */
	private static JSONObject getProperties(JSONObject request) {
		if (request.optJSONObject("properties") != null) {
			return request.getJSONObject("properties");
		}
		String service = request.optString("service", request.optString("parentServiceName", null));
		JSONObject cache = FIELD_CONFIG_CACHE.containsKey(String.valueOf(service)) ? FIELD_CONFIG_CACHE.get(service) : FIELD_CONFIG_CACHE.get("");
		if (cache == null || cache.optLong("build_version", -2) != request.optLong("build_version", -1)) {
			return null;
		}
		JSONObject properties = cache.optJSONObject("field_properties");
		if (properties == null && cache.optJSONObject("all_service_field_prop") != null) {
			properties = cache.getJSONObject("all_service_field_prop").optJSONObject(String.valueOf(service));
		}
		return properties == null ? new JSONObject() : properties;
	}

	static String getVersionMismatchReply(JSONObject request) {
		String service = request.optString("service", "");
		JSONObject cache = FIELD_CONFIG_CACHE.containsKey(service) ? FIELD_CONFIG_CACHE.get(service) : FIELD_CONFIG_CACHE.get("");
		JSONObject reply = new JSONObject();
		reply.put("STATUS", "FAILURE");
		reply.put("ERROR_CODE", 99);
		reply.putOpt("BUILD_VERSION_IN_DFS", cache == null ? null : String.valueOf(cache.opt("build_version")));
		return reply.toString();
	}

	static JSONObject getCachedFieldConfig(String service) {
		return FIELD_CONFIG_CACHE.containsKey(String.valueOf(service)) ? FIELD_CONFIG_CACHE.get(service) : FIELD_CONFIG_CACHE.get("");
	}

	// ---- the single changes, as a batch names them by METHKEY or as sent on their own ----

	public String index(JSONObject change, Map context) throws Exception {
		return applyChange(change, context, this::addDocument);
	}

	public String updateIndex(JSONObject change, Map context) throws Exception {
		return applyChange(change, context, (batch, one) -> updateDocument(batch, one, false));
	}

	public String getAndAddIndex(JSONObject change, Map context) throws Exception {
		return applyChange(change, context, (batch, one) -> updateDocument(batch, one, true));
	}

	public String removeIndex(JSONObject change, Map context) throws Exception {
		return applyChange(change, context, (batch, one) -> removeDocument(batch, one, true));
	}

	public String deleteAndIndex(JSONObject change, Map context) throws Exception {
		return applyChange(change, context, getOperation("deleteAndIndex"));
	}

	public String removeIndexBasedOnCriteria(JSONObject change, Map context) throws Exception {
		return applyChange(change, context, this::removeByCriteria);
	}

	public String updateIndexBasedOnCriteria(JSONObject change, Map context) throws Exception {
		return applyChange(change, context, this::updateByCriteria);
	}

	public String updateIndexBasedOnCriteriaNew(JSONObject change, Map context) throws Exception {
		return applyChange(change, context, this::updateByCriteria);
	}

	/**
	 * The content update of an initial sync is applied as the criteria update it carries.
	 */
	public String initialSyncContentUpdate(String changeText) throws Exception {
		return applyChange(new JSONObject(changeText), new HashMap<>(), this::updateByCriteria);
	}

	/**
	 * A change sent on its own (the map the key names carries nothing): applied and committed
	 * with the change's properties.
	 */
	private String applyChange(JSONObject change, Map context, ChangeOperation operation) throws Exception {
		JSONObject properties = getProperties(change);
		return runBatch(getIndexDir(Lucene9Block.LIVE_INDEX), properties == null ? new JSONObject() : properties, batch -> operation.apply(batch, change));
	}

	private static String getPkField(JSONObject change, Batch batch) {
		return change.optString("pk_field", Lucene9Fields.getFieldName(LuceneIndexConstants.Field.LD_ID, Lucene9Fields.isNewFieldModel(batch.properties)));
	}

	private static Term getPkTerm(JSONObject change, Batch batch) {
		String pkField = getPkField(change, batch);
		return new Term(pkField, String.valueOf(change.opt(pkField)));
	}

	protected void addDocument(Batch batch, JSONObject change) throws Exception {
		Document document = batch.fields.toDocument(change, batch.properties);
		addFileText(batch, change, document);
		addDocuments(batch, change, document);
		batch.modified++;
	}

	/**
	 * The text the grid parsed from the document's file (a text file, or a zip of an entry a file
	 * field, beside the grid's own "_zs_..." entries) is searched with its other fields (all_fields).
	 */
	private void addFileText(Batch batch, JSONObject change, Document document) throws Exception {
		byte[] content;
		try (InputStream in = openDocumentFile(batch, change)) {
			content = in == null ? null : in.readAllBytes();
		}
		String allFields = Lucene9Fields.getFieldName(LuceneIndexConstants.Field.ALL_FIELDS, Lucene9Fields.isNewFieldModel(batch.properties));
		if (content != null && !(content.length > 1 && content[0] == 'P' && content[1] == 'K')) {
			document.add(new TextField(allFields, new String(content, StandardCharsets.UTF_8), Field.Store.NO));
		} else if (content != null) {
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(content))) {
				for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
					if (!entry.getName().startsWith("_zs_")) {
						document.add(new TextField(allFields, new String(zip.readAllBytes(), StandardCharsets.UTF_8), Field.Store.NO));
					}
				}
			}
		}
	}

	/**
	 * The document's file ("search_<service>_<document id>" in its DFS block), decrypted and
	 * un-gzipped as needed; null when the document has no file.
	 */
	protected InputStream openDocumentFile(Batch batch, JSONObject change) throws Exception {
		JSONObject data = change.optJSONObject("CHANGE_DATA");
		Object blockId = change.has("dfs_block_id") ? change.get("dfs_block_id") : data == null ? null : data.opt("dfs_block_id");
		String ldId = String.valueOf(change.opt(getPkField(change, batch)));
		if (blockId == null || "NA".equals(blockId) || !ldId.contains("_")) {
			return null;
		}
		String service = String.valueOf(change.opt("service"));
		Path file = Lucene9Block.getBlockDir(String.valueOf(blockId)).resolve("search_" + service + "_" + ldId.substring(ldId.indexOf('_') + 1));
		if (!Files.isRegularFile(file)) {
			return null;
		}
		Object encrypted = change.has("is_encrypted") ? change.get("is_encrypted") : data == null ? null : data.opt("is_encrypted");
		InputStream in = new BufferedInputStream(Files.newInputStream(file));
		if (Boolean.parseBoolean(String.valueOf(encrypted))) {
			in = new BufferedInputStream(SearchEARUtil.getDecryptedInputStream(String.valueOf(change.opt("store_name")), in));
		}
		while (true) {
			in.mark(2);
			boolean isGzip = in.read() == 0x1f && in.read() == 0x8b;
			in.reset();
			if (!isGzip) {
				return in;
			}
			in = new BufferedInputStream(new GZIPInputStream(in));
		}
	}

	/**
	 * Puts the document in place of the one with its unique key.
	 */
	protected void addDocuments(Batch batch, JSONObject change, Document document) throws Exception {
		batch.writer.updateDocument(getPkTerm(change, batch), document);
	}

	/**
	 * Deletes what the query matches.
	 */
	protected void deleteDocuments(Batch batch, Query query) throws Exception {
		batch.writer.deleteDocuments(query);
	}

	/**
	 * Merges the change's fields into the stored document with its key (code 55 when it is not
	 * in this block, unless addWhenMissing).
	 */
	private void updateDocument(Batch batch, JSONObject change, boolean addWhenMissing) throws Exception {
		Term pkTerm = getPkTerm(change, batch);
		IndexSearcher searcher = batch.searcher();
		ScoreDoc[] hits = searcher.search(new TermQuery(pkTerm), 1).scoreDocs;
		if (hits.length == 0) {
			if (addWhenMissing) {
				addDocument(batch, change);
			} else {
				batch.addMinorError(55);
			}
			return;
		}
		Document stored = searcher.storedFields().document(hits[0].doc);
		addDocument(batch, merge(Lucene9Fields.toChange(stored, pkTerm.field(), Lucene9Fields.isNewFieldModel(batch.properties)), change));
	}

	private static JSONObject merge(JSONObject base, JSONObject change) {
		JSONObject data = base.getJSONObject("CHANGE_DATA");
		JSONObject changeData = change.optJSONObject("CHANGE_DATA");
		if (changeData != null) {
			for (String field : changeData.keySet()) {
				data.put(field, changeData.get(field));
			}
		}
		for (String key : new String[]{"service", "store_name", "module_id", "dfs_block_id", "is_encrypted", "DFS_SUB_DIR_PATH", "IDX_CONF"}) {
			if (change.has(key)) {
				base.put(key, change.get(key));
			}
		}
		return base;
	}

	private void removeDocument(Batch batch, JSONObject change, boolean reportMissing) throws Exception {
		Term pkTerm = getPkTerm(change, batch);
		int count = batch.searcher().count(new TermQuery(pkTerm));
		if (count == 0) {
			if (reportMissing) {
				batch.addMinorError(55);
			}
			return;
		}
		deleteDocuments(batch, new TermQuery(pkTerm));
		batch.modified += count;
	}

	/**
	 * The criteria of a change: its query (criteria.delete_criteria or update_criteria, read with
	 * its numeric fields "nf"), or the ids in a "<field>_list" value ("ldid_list" names the unique
	 * key; an id may be given as its document's file name, "search_<id>").
	 */
	private static Query getCriteria(Batch batch, JSONObject change) throws Exception {
		JSONObject criteria = change.optJSONObject("criteria");
		if (criteria != null) {
			String text = criteria.has("delete_criteria") ? String.valueOf(criteria.get("delete_criteria")) : String.valueOf(criteria.opt("update_criteria"));
			return batch.queries(criteria.optJSONObject("nf")).parse(text, null);
		}
		for (String key : change.keySet()) {
			if (key.endsWith("_list") && !key.equals("module_list")) {
				String field = key.equals("ldid_list") ? getPkField(change, batch) : key.substring(0, key.length() - "_list".length());
				List<String> values = new ArrayList<>();
				for (String value : String.valueOf(change.get(key)).split(",")) {
					if (!value.trim().isEmpty()) {
						values.add(value.trim().startsWith(FILE_PREFIX) ? value.trim().substring(FILE_PREFIX.length()) : value.trim());
					}
				}
				return batch.queries(null).anyOf(field, values);
			}
		}
		throw new FSException("The change carries no criteria", 90);
	}

	private void removeByCriteria(Batch batch, JSONObject change) throws Exception {
		Query query = getCriteria(batch, change);
		int count = batch.searcher().count(query);
		deleteDocuments(batch, query);
		batch.modified += count;
	}

	/**
	 * Merges the change's fields into every document the criteria match; more matches than a
	 * positive bulkUpdateLimit are left for the bulk update (code 22).
	 */
	private void updateByCriteria(Batch batch, JSONObject change) throws Exception {
		Query query = getCriteria(batch, change);
		IndexSearcher searcher = batch.searcher();
		int limit = change.optInt("bulkUpdateLimit", -1);
		int count = searcher.count(query);
		if (limit > 0 && count > limit) {
			batch.addMinorError(22);
			return;
		}
		if (count == 0) {
			return;
		}
		String pkField = getPkField(change, batch);
		boolean isNewFieldModel = Lucene9Fields.isNewFieldModel(batch.properties);
		StoredFields storedFields = searcher.storedFields();
		List<JSONObject> updated = new ArrayList<>();
		for (ScoreDoc hit : searcher.search(query, count).scoreDocs) {
			Document stored = storedFields.document(hit.doc);
			if (!Lucene9Fields.isChunk(stored)) {
				updated.add(merge(Lucene9Fields.toChange(stored, pkField, isNewFieldModel), change));
			}
		}
		for (JSONObject one : updated) {
			if (one.has(pkField)) {
				addDocument(batch, one);
			}
		}
	}

	// ---- offline bulk operations (BulkIndexImpl.writeIndexInOffline, op types 10-16, 41, 45) ----

	public String bulkInsert(String requestText) throws Exception {
		return applyOfflineChanges(requestText, this::addDocument);
	}

	public String bulkUpdateIndex(String requestText) throws Exception {
		return applyOfflineChanges(requestText, (batch, change) -> updateDocument(batch, change, false));
	}

	public String bulkDeleteIndex(String requestText) throws Exception {
		return applyOfflineChanges(requestText, (batch, change) -> removeDocument(batch, change, false));
	}

	/**
	 * Reads the change files the request lists (dfs_block_id_list: file name to block, under
	 * index_change_dfs_path), one JSON record a line, and applies each; criteria sent with the
	 * first batch of a module reindex delete the module's documents first.
	 */
	private String applyOfflineChanges(String requestText, ChangeOperation operation) throws Exception {
		JSONObject request = new JSONObject(requestText);
		JSONObject properties = getProperties(request);
		if (properties == null) {
			return getVersionMismatchReply(request);
		}
		String storeName = request.optString("store_name");
		return runBatch(getIndexDir(Lucene9Block.LIVE_INDEX), properties, batch -> {
			if (request.optJSONObject("criteria") != null) {
				removeByCriteria(batch, request);
			}
			JSONObject files = request.optJSONObject("dfs_block_id_list");
			for (String fileName : files == null ? List.<String>of() : files.keySet()) {
				Path file = Lucene9Block.getBlockDir(files.getString(fileName)).resolve(fileName);
				try (InputStream in = SearchEARUtil.getCompatibleInputStream(storeName, Files.newInputStream(file));
						BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
					for (String line = reader.readLine(); line != null; line = reader.readLine()) {
						if (!line.trim().isEmpty()) {
							operation.apply(batch, toChange(new JSONObject(line), request));
						}
					}
				}
			}
		});
	}

	/**
	 * A line of an offline change file as a change object: an engine-processed wrapper's
	 * CHANGE_DATA_BLOB, or a table row (unique id column UNIQUE_KEY_ID, MODULE_ID, CHANGE_DATA and
	 * the PK_FIELDS columns).
	 */
	private static JSONObject toChange(JSONObject record, JSONObject request) {
		if (record.optJSONObject("CHANGE_DATA_BLOB") != null) {
			return record.getJSONObject("CHANGE_DATA_BLOB");
		}
		String service = request.optString("service");
		String pkField = request.optString("pk_field");
		JSONObject change = new JSONObject();
		change.put("service", service);
		change.put("store_name", request.opt("store_name"));
		change.put("module_id", String.valueOf(record.opt("MODULE_ID")));
		change.put("pk_field", pkField);
		change.put(pkField, service + "_" + record.opt(request.optString("UNIQUE_KEY_ID")));
		Object data = record.opt("CHANGE_DATA");
		JSONObject changeData = data instanceof JSONObject ? (JSONObject) data : data == null ? new JSONObject() : new JSONObject(String.valueOf(data));
		JSONArray pkFields = request.optJSONArray("PK_FIELDS");
		for (int i = 0; pkFields != null && i < pkFields.length(); i++) {
			if (record.has(pkFields.getString(i))) {
				changeData.put(pkFields.getString(i), record.get(pkFields.getString(i)));
			}
		}
		change.put("CHANGE_DATA", changeData);
		return change;
	}

	// ---- refresh (NewRefreshIndex) ----

	/**
	 * Re-indexes the documents the criteria match with the request's field configuration, into
	 * the block's newDirectory (newDirectory true), its tempDirectory (tempDirectory true) or in
	 * place.
	 */
	public String refreshIndex(String requestText) throws Exception {
		JSONObject request = new JSONObject(requestText);
		JSONObject properties = getProperties(request);
		if (properties == null) {
			return getVersionMismatchReply(request);
		}
		boolean isNewFieldModel = Lucene9Fields.isNewFieldModel(properties);
		String pkField = request.optString("pk_field", Lucene9Fields.getFieldName(LuceneIndexConstants.Field.LD_ID, isNewFieldModel));
		List<JSONObject> changes = new ArrayList<>();
		Lucene9Block.read(getIndexDir(Lucene9Block.LIVE_INDEX), (reader, fields) -> {
			JSONObject criteria = request.optJSONObject("criteria");
			Query query = criteria == null ? new MatchAllDocsQuery()
					: new Lucene9Queries(fields, isNewFieldModel, criteria.optJSONObject("nf"), null, properties.optJSONObject("a")).parse(String.valueOf(criteria.opt("update_criteria")), null);
			IndexSearcher searcher = new IndexSearcher(reader);
			StoredFields storedFields = searcher.storedFields();
			for (ScoreDoc hit : searcher.search(query, Math.max(1, reader.numDocs())).scoreDocs) {
				Document stored = storedFields.document(hit.doc);
				if (!Lucene9Fields.isChunk(stored)) {
					JSONObject change = Lucene9Fields.toChange(stored, pkField, isNewFieldModel);
					change.putOpt("IDX_CONF", request.optJSONObject("IDX_CONF"));
					changes.add(change);
				}
			}
			return null;
		});
		String target = request.optBoolean("newDirectory", false) ? Lucene9Block.NEW_INDEX : request.optBoolean("tempDirectory", false) ? Lucene9Block.TEMP_INDEX : Lucene9Block.LIVE_INDEX;
		return runBatch(getIndexDir(target), properties, batch -> {
			for (JSONObject change : changes) {
				addDocument(batch, change);
			}
			if (request.optBoolean("forceMerge", false)) {
				batch.writer.forceMerge(1);
			}
		});
	}

	/**
	 * Deletes what the criteria match from the block's tempDirectory, merging it when forceMerge.
	 */
	public String deleteAndMergeForRefresh(String requestText) throws Exception {
		JSONObject request = new JSONObject(requestText);
		JSONObject properties = request.optJSONObject("properties");
		return runBatch(getIndexDir(Lucene9Block.TEMP_INDEX), properties == null ? new JSONObject() : properties, batch -> {
			removeByCriteria(batch, request);
			if (request.optBoolean("forceMerge", false)) {
				batch.writer.forceMerge(1);
			}
		});
	}

	// ---- temp indexes, copies and sizes (DFSUtil) ----

	public String copyTempBlock(String chunkLogicalName) throws Exception {
		Lucene9Block.copyIndex(getIndexDir(Lucene9Block.LIVE_INDEX), getIndexDir(Lucene9Block.TEMP_INDEX));
		return getSuccessReply().toString();
	}

	/**
	 * The block's tempDirectory becomes its live index.
	 */
	public String renameBlock(String chunkLogicalName) throws Exception {
		Path temp = getIndexDir(Lucene9Block.TEMP_INDEX);
		if (!Lucene9Block.hasIndex(temp)) {
			throw new FSException("Block " + blockInfo.getBlockId() + " has no temp index to rename");
		}
		Lucene9Block.replace(temp, getIndexDir(Lucene9Block.LIVE_INDEX));
		return getSuccessReply().toString();
	}

	/**
	 * Removes the block's temp and new indexes; a block no longer on this data node (a refresh
	 * replaced it) has none left.
	 */
	public String removeTempBlock(String chunkLogicalName) throws Exception {
		try {
			getBlockDir();
		} catch (FSException e) {
			if (e.getErrorCode() != 182) {
				throw e;
			}
			return getSuccessReply().toString();
		}
		Lucene9Block.deleteTree(getIndexDir(Lucene9Block.TEMP_INDEX));
		Lucene9Block.deleteTree(getIndexDir(Lucene9Block.NEW_INDEX));
		return getSuccessReply().toString();
	}

	public String removeTempBlock(HashMap deleteInfo) throws Exception {
		String name = String.valueOf(deleteInfo.get("tempIndexName"));
		if (name.isEmpty() || name.equals(Lucene9Block.LIVE_INDEX) || name.contains("..")) {
			throw new FSException("Not a temp index: " + name);
		}
		Lucene9Block.deleteTree(getIndexDir(name));
		return getSuccessReply().toString();
	}

	/**
	 * The zip of an index copied into this block (doZipBlockCopy) becomes its live index.
	 */
	public String unZipBlock(String zipName) throws Exception {
		Path zip = getBlockDir().resolve(zipName);
		Path unzipped = getIndexDir(Lucene9Block.LIVE_INDEX + ".unzipping");
		Lucene9Block.deleteTree(unzipped);
		try (InputStream in = Files.newInputStream(zip)) {
			Lucene9Block.unzip(in, unzipped);
		}
		Lucene9Block.replace(unzipped, getIndexDir(Lucene9Block.LIVE_INDEX));
		Files.delete(zip);
		return getSuccessReply().toString();
	}

	public String getChunkSize(String chunkLogicalName) throws Exception {
		JSONObject reply = getSuccessReply();
		reply.put("CHUNK_SIZE", Lucene9Block.getSize(getBlockDir()));
		reply.put("FILE_COUNT", Lucene9Block.getFileCount(getBlockDir()));
		return reply.toString();
	}

	public String getNoOfIndexFiles(String requestText) throws Exception {
		JSONObject reply = getSuccessReply();
		reply.put("NO_OF_FILES", Lucene9Block.getFileCount(getIndexDir(Lucene9Block.LIVE_INDEX)));
		return reply.toString();
	}

	public String doBlockCopy(String requestText) throws Exception {
		return copyBlock(new JSONObject(requestText), false);
	}

	public String doZipBlockCopy(String requestText) throws Exception {
		return copyBlock(new JSONObject(requestText), true);
	}

	public String doRemoteBlockCopy(String requestText) throws Exception {
		return copyBlock(new JSONObject(requestText), false);
	}

	public String doZipRemoteBlockCopy(String requestText) throws Exception {
		return copyBlock(new JSONObject(requestText), true);
	}

	/**
	 * Copies an index of this block (copyFromPath, else newDirectory when newDirectory is set,
	 * else the live one) into the newest block under /<storeName>/<dfsPathName> of the request's
	 * grid ("<cluster>:", the other grid's for a remote copy), else of this block's cluster: as
	 * its live index, or as tmp.zip for unZipBlock.
	 */
	private String copyBlock(JSONObject request, boolean isZipTransfer) throws Exception {
		String from = request.has("copyFromPath") ? request.getString("copyFromPath") : request.optBoolean("newDirectory", false) ? Lucene9Block.NEW_INDEX : Lucene9Block.LIVE_INDEX;
		Path source = getIndexDir(from);
		if (!Lucene9Block.hasIndex(source)) {
			throw new FSException("Block " + blockInfo.getBlockId() + " has no index " + from);
		}
		String cluster = LocalDFS.getClusterOfBlock(request.optString("gridName"));
		FSClient fsClient = new FSClient(cluster != null ? cluster : LocalDFS.getClusterOfBlock(blockInfo.getBlockId()), request.getString("storeName"), request.getString("dfsPathName"), null);
		BlockInfo target = fsClient.getLatestBlock("");
		if (target == null) {
			throw new FSException("No block under " + request.getString("storeName") + "/" + request.getString("dfsPathName") + " to copy into");
		}
		Path targetDir = Lucene9Block.getBlockDir(target.getBlockId());
		if (isZipTransfer) {
			Path zip = targetDir.resolve("tmp.zip.copying");
			try (OutputStream out = Files.newOutputStream(zip)) {
				Lucene9Block.zip(source, out);
			}
			Files.move(zip, targetDir.resolve("tmp.zip"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} else {
			Lucene9Block.copyIndex(source, targetDir.resolve(Lucene9Block.LIVE_INDEX));
		}
		if (request.optBoolean("deleteCopyPath", false) && !from.equals(Lucene9Block.LIVE_INDEX)) {
			Lucene9Block.deleteTree(source);
		}
		return getSuccessReply().toString();
	}

	// ---- merges and splits (OptimiseIndex, MergeIndex, IndexSplitter, SplitIndexByService) ----

	public String mergeIndex(HashMap optimiseInfo) throws Exception {
		int maxSegments = Math.max(1, Integer.parseInt(String.valueOf(optimiseInfo.getOrDefault("maxSegment", 1))));
		return runBatch(getIndexDir(Lucene9Block.LIVE_INDEX), new JSONObject(), batch -> batch.writer.forceMerge(maxSegments));
	}

	/**
	 * Makes this block's newDirectory the live index plus the live indexes of the blocks in
	 * blockToBeMerged.
	 */
	public String mergeMultipleIndexes(HashMap mergeInfo) throws Exception {
		Path merged = getIndexDir(Lucene9Block.NEW_INDEX);
		Lucene9Block.copyIndex(getIndexDir(Lucene9Block.LIVE_INDEX), merged);
		String blocks = String.valueOf(mergeInfo.get("blockToBeMerged"));
		return runBatch(merged, new JSONObject(), batch -> {
			for (String blockId : blocks.split(",")) {
				if (blockId.trim().isEmpty() || "null".equals(blockId)) {
					continue;
				}
				Path other = Lucene9Block.getBlockDir(blockId.trim()).resolve(Lucene9Block.LIVE_INDEX);
				if (Lucene9Block.hasIndex(other)) {
					synchronized (Lucene9Block.getLock(other)) {
						try (Directory directory = FSDirectory.open(other)) {
							batch.fields.addKinds(Lucene9Fields.load(directory));
							batch.writer.addIndexes(directory);
						}
					}
				}
			}
			batch.writer.forceMerge(1);
		});
	}

	/**
	 * Splits the live index into splitIndex/<name>: by ranges of live documents
	 * (start_vs_end_list: s, e, fn) or by groups of segments (group_vs_segment_list).
	 */
	public String splitIndex(HashMap splitInfo) throws Exception {
		Path live = getIndexDir(Lucene9Block.LIVE_INDEX);
		Map<String, List<Object>> parts = new LinkedHashMap<>();
		List<Map> ranges = (List<Map>) splitInfo.get("start_vs_end_list");
		List<Map> groups = (List<Map>) splitInfo.get("group_vs_segment_list");
		if (ranges != null) {
			for (Map range : ranges) {
				parts.put(String.valueOf(range.get("fn")), List.of(range.get("s"), range.get("e")));
			}
		} else if (groups != null) {
			for (Map group : groups) {
				for (Object name : group.keySet()) {
					parts.put(String.valueOf(name), new ArrayList<Object>((java.util.Collection<?>) group.get(name)));
				}
			}
		}
		synchronized (Lucene9Block.getLock(live)) {
			try (Directory directory = FSDirectory.open(live); DirectoryReader reader = DirectoryReader.open(directory)) {
				Lucene9Fields liveFields = Lucene9Fields.load(reader);
				for (Map.Entry<String, List<Object>> part : parts.entrySet()) {
					Path target = getIndexDir("splitIndex/" + part.getKey());
					Lucene9Block.deleteTree(target);
					List<Object> spec = part.getValue();
					Lucene9Block.write(target, (writer, fields) -> {
						fields.addKinds(liveFields);
						writer.addIndexes(ranges != null ? getRange(reader, ((Number) spec.get(0)).longValue(), ((Number) spec.get(1)).longValue()) : getSegments(reader, spec));
						return null;
					});
				}
			}
		}
		return getSuccessReply().toString();
	}

	/**
	 * The live documents numbered start to end (counting live documents in order).
	 */
	private static CodecReader[] getRange(IndexReader reader, long start, long end) throws Exception {
		List<CodecReader> readers = new ArrayList<>();
		long ordinal = 0;
		for (LeafReaderContext leaf : reader.leaves()) {
			CodecReader codecReader = (CodecReader) leaf.reader();
			Bits liveDocs = codecReader.getLiveDocs();
			FixedBitSet kept = new FixedBitSet(codecReader.maxDoc());
			for (int doc = 0; doc < codecReader.maxDoc(); doc++) {
				if (liveDocs == null || liveDocs.get(doc)) {
					if (ordinal >= start && ordinal <= end) {
						kept.set(doc);
					}
					ordinal++;
				}
			}
			readers.add(withLiveDocs(codecReader, kept));
		}
		return readers.toArray(new CodecReader[0]);
	}

	private static CodecReader[] getSegments(IndexReader reader, List<Object> segmentNames) {
		List<CodecReader> readers = new ArrayList<>();
		for (LeafReaderContext leaf : reader.leaves()) {
			if (leaf.reader() instanceof SegmentReader && segmentNames.contains(((SegmentReader) leaf.reader()).getSegmentName())) {
				readers.add((CodecReader) leaf.reader());
			}
		}
		return readers.toArray(new CodecReader[0]);
	}

	private static CodecReader withLiveDocs(CodecReader reader, FixedBitSet kept) {
		int numDocs = kept.cardinality();
		return new FilterCodecReader(reader) {
			@Override
			public Bits getLiveDocs() {
				return kept;
			}

			@Override
			public int numDocs() {
				return numDocs;
			}

			@Override
			public CacheHelper getCoreCacheHelper() {
				return null;
			}

			@Override
			public CacheHelper getReaderCacheHelper() {
				return null;
			}
		};
	}

	/**
	 * Deletes the documents of every other service from the block's tempDirectory.
	 */
	public String deleteOtherServiceDataInLocalDir(HashMap deleteInfo) throws Exception {
		String service = String.valueOf(deleteInfo.get("service"));
		return runBatch(getIndexDir(Lucene9Block.TEMP_INDEX), new JSONObject(), batch -> {
			BooleanQuery.Builder others = new BooleanQuery.Builder();
			others.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
			others.add(new TermQuery(new Term(LuceneIndexConstants.Field.SERVICE.oldKey, service)), BooleanClause.Occur.MUST_NOT);
			others.add(new TermQuery(new Term(LuceneIndexConstants.Field.SERVICE.newKey, service)), BooleanClause.Occur.MUST_NOT);
			Query query = others.build();
			batch.modified = batch.searcher().count(query);
			deleteDocuments(batch, query);
		});
	}

	// ---- duplicates, field configuration, parent index copy ----

	/**
	 * Finds documents sharing a unique key (ldIdKey) among those the query matches, logs the
	 * requested fields of each, and with removeDuplicate keeps only the newest of each key.
	 */
	public String handleDuplicateRecords(String requestText) throws Exception {
		JSONObject request = new JSONObject(requestText);
		String keyField = request.getString("ldIdKey");
		JSONArray logFields = request.optJSONArray("fields");
		boolean remove = request.optBoolean("removeDuplicate", false);
		JSONObject properties = new JSONObject();
		properties.putOpt("a", request.optJSONObject("a"));
		int[] duplicates = new int[1];
		String reply = runBatch(getIndexDir(Lucene9Block.LIVE_INDEX), properties, batch -> {
			IndexSearcher searcher = batch.searcher();
			String queryText = request.optString("query", "");
			Query query = batch.queries(null).parse(queryText, null);
			int count = Math.max(1, searcher.count(query));
			StoredFields storedFields = searcher.storedFields();
			Map<String, List<Integer>> keyVsDocs = new LinkedHashMap<>();
			for (ScoreDoc hit : searcher.search(query, count).scoreDocs) {
				String key = storedFields.document(hit.doc).get(keyField);
				if (key != null) {
					keyVsDocs.computeIfAbsent(key, k -> new ArrayList<>()).add(hit.doc);
				}
			}
			for (Map.Entry<String, List<Integer>> entry : keyVsDocs.entrySet()) {
				List<Integer> docs = entry.getValue();
				if (docs.size() < 2) {
					continue;
				}
				docs.sort(null);
				for (int doc : docs) {
					JSONObject logged = new JSONObject();
					Document document = storedFields.document(doc);
					for (int i = 0; logFields != null && i < logFields.length(); i++) {
						logged.putOpt(logFields.getString(i), document.get(logFields.getString(i)));
					}
					LOGGER.log(Level.INFO, "Duplicate {0} = {1} in block {2}: {3}", new Object[]{keyField, entry.getKey(), blockInfo.getBlockId(), logged});
				}
				duplicates[0] += docs.size() - 1;
				if (remove) {
					for (int doc : docs.subList(0, docs.size() - 1)) {
						batch.writer.tryDeleteDocument(searcher.getIndexReader(), doc);
						batch.modified++;
					}
				}
			}
		});
		JSONObject result = new JSONObject(reply);
		result.put("DUPLICATE_COUNT", duplicates[0]);
		return result.toString();
	}

	/**
	 * Keeps the field configuration the program syncs (SyncFieldConfigToRedisAndDFS), for the
	 * requests of its build version that come without properties.
	 */
	public String updateFieldConfigCache(byte[] compressedConfig) throws Exception {
		JSONObject config = new JSONObject(ZSComponent.getCompressorClient().deCompressAuto(compressedConfig));
		FIELD_CONFIG_CACHE.put(config.optString("service_name", ""), config);
		LOGGER.log(Level.INFO, "Field config of version {0} cached for {1}", new Object[]{config.opt("build_version"), config.optString("service_name", "all services")});
		return getSuccessReply().toString();
	}

	/**
	 * Writes the documents the criteria match as offline change records of the delta service
	 * (one JSON row a line: the unique id, MODULE_ID, the store name key and CHANGE_DATA) into a
	 * file under /<storeName>/<dfsServiceName> of this block's cluster.
	 */
	public String parentIndexCopy(String requestText) throws Exception {
		JSONObject request = new JSONObject(requestText);
		String storeName = request.getString("storeName");
		JSONObject properties = request.optJSONObject("properties");
		boolean isNewFieldModel = Lucene9Fields.isNewFieldModel(properties);
		String moduleField = Lucene9Fields.getFieldName(LuceneIndexConstants.Field.MODULE_ID, isNewFieldModel);
		String ldIdField = Lucene9Fields.getFieldName(LuceneIndexConstants.Field.LD_ID, isNewFieldModel);
		FSClient fsClient = new FSClient(LocalDFS.getClusterOfBlock(blockInfo.getBlockId()), storeName, request.getString("dfsServiceName"), null);
		JSONObject writeParams = new JSONObject();
		writeParams.put("filePath", request.optString("deltaServiceName") + "_" + storeName + "_parentcopy_" + LocalDFS.getBlockNumber(blockInfo.getBlockId()));
		writeParams.put("overwrite", true);
		Integer count = Lucene9Block.read(getIndexDir(Lucene9Block.LIVE_INDEX), (reader, fields) -> {
			Query query = new Lucene9Queries(fields, isNewFieldModel, request.optJSONObject("nf"), null, properties == null ? null : properties.optJSONObject("a"))
					.parse(request.optString("criteria", ""), null);
			IndexSearcher searcher = new IndexSearcher(reader);
			StoredFields storedFields = searcher.storedFields();
			int written = 0;
			try (OutputStream out = SearchEARUtil.getWritableOutputStream(storeName, fsClient.write(writeParams))) {
				for (ScoreDoc hit : searcher.search(query, Math.max(1, reader.numDocs())).scoreDocs) {
					Document document = storedFields.document(hit.doc);
					if (Lucene9Fields.isChunk(document)) {
						continue;
					}
					JSONObject change = Lucene9Fields.toChange(document, ldIdField, isNewFieldModel);
					JSONObject row = new JSONObject();
					String ldId = String.valueOf(document.get(ldIdField));
					row.put(request.optString("uniqueLuceneID"), ldId.substring(ldId.indexOf('_') + 1));
					row.put("MODULE_ID", document.get(moduleField));
					row.put(request.optString("storeNameKey", "STORE_NAME"), storeName);
					row.put("CHANGE_DATA", change.getJSONObject("CHANGE_DATA"));
					out.write((row + "\n").getBytes(StandardCharsets.UTF_8));
					written++;
				}
			}
			return written;
		});
		JSONObject reply = getSuccessReply();
		reply.put("CHANGES_COUNT", count == null ? 0 : count);
		return reply.toString();
	}

	static JSONObject getSuccessReply() {
		JSONObject reply = new JSONObject();
		reply.put("STATUS", "SUCCESS");
		return reply;
	}
}
