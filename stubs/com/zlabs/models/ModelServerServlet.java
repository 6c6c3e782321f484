/*
 * Stand-in for the model servers of the default edition: the embedding server that
 * DefaultEmbeddingModelPluginImpl posts to (ZLABS_VECTORIZER_URL), the re-ranker of
 * reranker.RerankerAPI (ZLABS_RERANKER_URL) and the chunking model of chunker.SemanticChunker
 * (ZLABS_CHUNKER_URL, PlatformAIBackendEngine), served by the webapp's Jetty (web.xml maps
 * /zlabs/vectorizer, /zlabs/reranker and /zlabs/chunker here). The models are not rebuilt; the
 * answers are computed from the request: an embedding is the on-premises agent stand-in's hashed bag
 * of words (OPVectorAgentUtil) of the requested dimension; a re-ranker score is its cosine of the
 * query's and the document's embeddings; the chunks are the text's sentences, joined up to the
 * requested chunk length.
 */
package com.zlabs.models;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.zoho.agent.OPVectorAgentUtil;

public class ModelServerServlet extends HttpServlet {

	private static final Logger LOGGER = Logger.getLogger(ModelServerServlet.class.getName());

	/** Dimension of an embedding when the request names none. */
	private static final int DEFAULT_DIMENSION = 384;

	/** Chunk length when the request names none. */
	private static final int DEFAULT_CHUNK_LENGTH = 1000;

	/** What SemanticChunker puts between its prompt and the text. */
	private static final String TEXT_MARKER = "\n Sentence :";

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject body = new JSONObject(new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		String path = request.getServletPath();
		JSONObject answer;
		if (path.endsWith("/vectorizer")) {
			answer = getEmbeddings(body);
		} else if (path.endsWith("/reranker")) {
			answer = getScores(body);
		} else {
			answer = getChunks(body);
		}
		LOGGER.log(Level.FINE, "Model server stand-in {0} answered {1}", new Object[]{path, answer.length()});
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(answer.toString());
	}

	/** {"model_config":{"dimension":n},"documents":[{"id","document"}]} to {"data":{"embeddings":{id:[...]}}}. */
	private static JSONObject getEmbeddings(JSONObject body) {
		JSONObject modelConfig = body.optJSONObject("model_config");
		int dimension = modelConfig == null ? DEFAULT_DIMENSION : modelConfig.optInt("dimension", DEFAULT_DIMENSION);
		JSONObject embeddings = new JSONObject();
		JSONArray documents = body.getJSONArray("documents");
		for (int i = 0; i < documents.length(); i++) {
			JSONObject document = documents.getJSONObject(i);
			embeddings.put(String.valueOf(document.get("id")), new JSONArray(OPVectorAgentUtil.embed(document.optString("document"), dimension)));
		}
		return new JSONObject().put("data", new JSONObject().put("embeddings", embeddings));
	}

	/** {"query","documents":[text]} to {"status":{"code":200},"data":[{"doc_index","score"}]}, best first. */
	private static JSONObject getScores(JSONObject body) {
		double[] cosines = OPVectorAgentUtil.getReRankerModelHelper().reRank(body.getString("query"), new ArrayList<>(body.getJSONArray("documents").toList()));
		List<JSONObject> scores = new ArrayList<>();
		for (int i = 0; i < cosines.length; i++) {
			scores.add(new JSONObject().put("doc_index", String.valueOf(i)).put("score", cosines[i]));
		}
		scores.sort((a, b) -> Double.compare(b.getDouble("score"), a.getDouble("score")));
		return new JSONObject().put("status", new JSONObject().put("code", 200)).put("data", new JSONArray(scores));
	}

	/**
	 * The text (after the prompt's marker in "content", or the last message) to
	 * {"data":{"results":["{\"chunks\":[{\"heading\",\"content\"}]}"]}}: sentences joined while the
	 * chunk stays within the schema's maximum content length; the heading is the chunk's first words.
	 */
	private static JSONObject getChunks(JSONObject body) {
		String text;
		if (body.has("messages")) {
			JSONArray messages = body.getJSONArray("messages");
			text = messages.getJSONObject(messages.length() - 1).getString("content");
		} else {
			text = body.getString("content");
			int marker = text.indexOf(TEXT_MARKER);
			text = marker < 0 ? text : text.substring(marker + TEXT_MARKER.length());
		}
		JSONObject contentSchema = body.optJSONObject("constraints") == null ? null
				: body.getJSONObject("constraints").getJSONObject("json_schema").getJSONObject("chunks").getJSONObject("properties").optJSONObject("content");
		int chunkLength = contentSchema == null ? DEFAULT_CHUNK_LENGTH : contentSchema.optInt("maximum", DEFAULT_CHUNK_LENGTH);
		JSONArray chunks = new JSONArray();
		StringBuilder chunk = new StringBuilder();
		for (String sentence : text.trim().split("(?<=[.!?])\\s+")) {
			if (chunk.length() > 0 && chunk.length() + 1 + sentence.length() > chunkLength) {
				chunks.put(toChunk(chunk.toString()));
				chunk.setLength(0);
			}
			chunk.append(chunk.length() > 0 ? " " : "").append(sentence);
		}
		if (chunk.length() > 0) {
			chunks.put(toChunk(chunk.toString()));
		}
		String result = new JSONObject().put("chunks", chunks).toString();
		return new JSONObject().put("data", new JSONObject().put("results", new JSONArray().put(result)));
	}

	private static JSONObject toChunk(String content) {
		String[] words = content.split("\\s+");
		StringBuilder heading = new StringBuilder();
		for (int i = 0; i < Math.min(5, words.length); i++) {
			heading.append(i > 0 ? " " : "").append(words[i]);
		}
		return new JSONObject().put("heading", heading.toString()).put("content", content);
	}
}
