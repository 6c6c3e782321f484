/*
 * Holds a vector query as a Lucene Query object: the target field, the vector encoded as a Base64
 * string, and an optional filter given either as a Query or as a query string. Each constructor
 * encodes its vector through setVectorQuery and sets one of filterQuery and filterQueryString,
 * leaving the other null. Callers read the values back through the getters. Equality and hashing
 * cover all four fields.
 */
package com.adventnet.zoho.search.querybuilder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Base64;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;
import org.json.JSONArray;

public class KnnVectorQuery extends Query {
    private static final Logger LOGGER = Logger.getLogger(KnnVectorQuery.class.getName());
    private final String vectorField;
    /**
     * Base64 of the vector's floats at 4 bytes each; a 3-element vector gives 12 bytes and 16
     * characters, and an empty vector gives the empty string.
     */
    private final String vectorValue;
    private String filterQueryString;
    private Query filterQuery;

    public KnnVectorQuery(String vectorField, float[] vector, Query filterQuery) throws IOException {
        this.vectorField = vectorField;
        vectorValue = setVectorQuery(vector);
        this.filterQuery = filterQuery;
    }

    public KnnVectorQuery(String vectorField, JSONArray vector, Query filterQuery) throws IOException {
        this.vectorField = vectorField;
        vectorValue = setVectorQuery(vector);
        this.filterQuery = filterQuery;
    }

    public KnnVectorQuery(String vectorField, float[] vector, String filterQuery) throws IOException {
        this.vectorField = vectorField;
        vectorValue = setVectorQuery(vector);
        this.filterQueryString = filterQuery;
    }

    public KnnVectorQuery(String vectorField, JSONArray vector, String filterQuery) throws IOException {
        this.vectorField = vectorField;
        vectorValue = setVectorQuery(vector);
        this.filterQueryString = filterQuery;
    }

    /**
     * DataOutputStream writes each float's IEEE 754 bits in big-endian order straight into the
     * byte buffer, so toByteArray sees every byte without a flush.
     */
    private String setVectorQuery(float[] vectorQuery) throws IOException {
        try (
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream)) {
            for (float value : vectorQuery) {
                dataOutputStream.writeFloat(value);
            }
            return Base64.getEncoder().encodeToString(byteArrayOutputStream.toByteArray());
        }
    }

    private String setVectorQuery(JSONArray vectorQuery) throws IOException {
        try (
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream)) {
            // Logs the whole vector at INFO level each time a query is built from JSON.
            LOGGER.log(Level.INFO, "VectorQuery JSONArray received is {0}", vectorQuery.toString());
            for (int i = 0; i < vectorQuery.length(); i++) {
                // Every element must be a Number; any other element type throws
                // ClassCastException.
                dataOutputStream.writeFloat(((Number) vectorQuery.get(i)).floatValue());
            }
            return Base64.getEncoder().encodeToString(byteArrayOutputStream.toByteArray());
        }
    }


    public String getVectorValue() {
        return vectorValue;
    }

    public String getFilterQueryString() {
        return filterQueryString;
    }

    public Query getFilterQuery() {
        return filterQuery;
    }

    public String getVectorField() {
        return vectorField;
    }

    @Override
    public String toString(String s) {
        return null;
    }

    @Override
    public void visit(QueryVisitor queryVisitor) {

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof KnnVectorQuery)) {
            return false;
        }

        KnnVectorQuery other = (KnnVectorQuery) obj;
        // Compares the encoded string, so a float[] and a JSONArray holding the same float values
        // give equal queries.
        return Objects.equals(this.vectorField, other.vectorField)
                && Objects.equals(this.vectorValue, other.vectorValue)
                && Objects.equals(this.filterQueryString, other.filterQueryString)
                && Objects.equals(this.filterQuery, other.filterQuery);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, which keeps the two consistent.
        return Objects.hash(vectorField, vectorValue, filterQueryString, filterQuery);
    }
}
