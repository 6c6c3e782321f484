/*
 * Stand-in for the on-premises agent's embedding and reranker models. The agent program and its
 * models are not rebuilt: the embedding is a hashed bag of words (each lower-cased word adds +1 or
 * -1 to one of 384 dimensions, chosen by its hash), scaled to unit length, and the reranker scores
 * each document by the cosine of its embedding with the query's.
 */
package com.adventnet.zoho.agent;

import java.util.ArrayList;

public class OPVectorAgentUtil {

	/** Dimension of the vectors, as the search asks for ("384"). */
	private static final int DIMENSION = 384;

	private static final EmbeddingModelHelper EMBEDDING_MODEL_HELPER = new EmbeddingModelHelper();

	private static final ReRankerModelHelper RERANKER_MODEL_HELPER = new ReRankerModelHelper();

	public static EmbeddingModelHelper getEmbeddingModelHelper() {
		return EMBEDDING_MODEL_HELPER;
	}

	public static ReRankerModelHelper getReRankerModelHelper() {
		return RERANKER_MODEL_HELPER;
	}

	/** The hashed bag of words of the text in the dimension (the model servers' stand-in embeds with it too). */
	public static float[] embed(String text, int dimension) {
		float[] vector = new float[dimension];
		for (String word : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
			if (word.isEmpty()) {
				continue;
			}
			int hash = word.hashCode();
			vector[Math.floorMod(hash, dimension)] += ((hash >>> 16) & 1) == 0 ? 1 : -1;
		}
		double norm = 0;
		for (float v : vector) {
			norm += v * v;
		}
		if (norm > 0) {
			norm = Math.sqrt(norm);
			for (int i = 0; i < dimension; i++) {
				vector[i] = (float) (vector[i] / norm);
			}
		}
		return vector;
	}

	public static class EmbeddingModelHelper {

		/** One row per text, in input order. */
		public float[][] getEmbedding(ArrayList<String> texts) {
			float[][] result = new float[texts.size()][];
			for (int i = 0; i < texts.size(); i++) {
				result[i] = embed(texts.get(i), DIMENSION);
			}
			return result;
		}
	}

	public static class ReRankerModelHelper {

		/** One score per document, in input order, between -1 and 1. */
		public double[] reRank(String query, ArrayList<Object> documents) {
			float[] queryVector = embed(query, DIMENSION);
			double[] scores = new double[documents.size()];
			for (int i = 0; i < documents.size(); i++) {
				float[] docVector = embed(String.valueOf(documents.get(i)), DIMENSION);
				double dot = 0;
				for (int d = 0; d < DIMENSION; d++) {
					dot += queryVector[d] * docVector[d];
				}
				scores[i] = dot;
			}
			return scores;
		}
	}
}
