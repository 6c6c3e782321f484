/*
 * Stand-in for the DFS data node's Lucene 9 index handler of vector-enabled stores
 * (VectorizerUtil.getVectorIndexHandlerClassName). It is the Lucene 9 index handler, and each
 * document also gets the vectors of its vector fields (the module's "vf" in the properties):
 * they are read from the document's file in the DFS (the zip VectorizerUtil.writeContentToDFS
 * writes to the document's dfs_block_id, entries "_zs_vector/<field>" holding the vector as
 * SearchGridUtil.getVectorDataStr writes it) and indexed as Lucene 9 KnnFloatVectorFields.
 */
package com.adventnet.zoho.search.dfs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.KnnFloatVectorField;
import org.apache.lucene.index.VectorSimilarityFunction;
import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.zoho.search.fs.object.BlockInfo;

public class Lucene9VectorIndexHandler extends Lucene9IndexHandler {

	public Lucene9VectorIndexHandler(BlockInfo blockInfo) {
		super(blockInfo);
	}

	@Override
	protected void addDocuments(Batch batch, JSONObject change, Document document) throws Exception {
		Map<String, String> entries = readVectorFile(batch, change);
		for (Map.Entry<String, String> entry : entries.entrySet()) {
			if (entry.getKey().startsWith("_zs_vector/")) {
				addVector(batch, change, document, entry.getKey().substring("_zs_vector/".length()), entry.getValue());
			}
		}
		super.addDocuments(batch, change, document);
	}

	/**
	 * Adds the vector of a vector field of the document's module, with the similarity its "vst"
	 * names (the ordinal of VectorSimilarityFunction).
	 */
	protected boolean addVector(Batch batch, JSONObject change, Document document, String field, String vectorData) {
		String moduleId = String.valueOf(change.opt("module_id"));
		JSONObject module = batch.properties.optJSONObject(moduleId);
		JSONArray vectorFields = module == null ? null : module.optJSONArray("vf");
		if (vectorFields == null || !Lucene9Fields.getValues(vectorFields).contains(field)) {
			return false;
		}
		int similarity = Lucene9Fields.getMeta(field, moduleId, null, batch.properties).optInt("vst", VectorSimilarityFunction.COSINE.ordinal());
		if (similarity < 0 || similarity >= VectorSimilarityFunction.values().length) {
			similarity = VectorSimilarityFunction.COSINE.ordinal();
		}
		batch.fields.putKind(field, Lucene9Fields.VECTOR + similarity);
		similarity = Integer.parseInt(batch.fields.getKind(field).substring(1));
		document.add(new KnnFloatVectorField(field, toVector(vectorData), VectorSimilarityFunction.values()[similarity]));
		return true;
	}

	static float[] toVector(String vectorData) {
		byte[] bytes = Base64.getDecoder().decode(vectorData.trim());
		float[] vector = new float[bytes.length / Float.BYTES];
		try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
			for (int i = 0; i < vector.length; i++) {
				vector[i] = in.readFloat();
			}
		} catch (java.io.IOException e) {
			throw new IllegalArgumentException("Not a vector", e);
		}
		return vector;
	}

	/**
	 * The entries of the document's vector file ("search_<service>_<document id>" in its DFS
	 * block); empty when the document has no file.
	 */
	protected Map<String, String> readVectorFile(Batch batch, JSONObject change) throws Exception {
		Map<String, String> entries = new LinkedHashMap<>();
		InputStream in = openDocumentFile(batch, change);
		if (in == null) {
			return entries;
		}
		try (ZipInputStream zip = new ZipInputStream(in)) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				zip.transferTo(content);
				entries.put(entry.getName(), content.toString(StandardCharsets.UTF_8));
			}
		}
		return entries;
	}
}
