/*
 * Mutable holder for the query strings of one search request. It carries the main query, plus
 * separate auth and filter queries for org-shared, external org-shared and public scopes, along
 * with module ids, a synonym request object and a JSON object of filter queries. Callers fill it
 * through setters, or directly within the package since most fields are package-private, and read
 * it back when running the search. Nothing is validated or derived here.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.synonym.SynonymSearchRequestObject;

import org.json.JSONObject;

public class SearchQueryHolder {
    /**
     * Every field defaults to null, so readers must treat an unset query as absent.
     */
    String query= null;
    String orgSharedAuthQuery = null;
    String externalOrgSharedAuthQuery = null;
    String publicAuthQuery = null;
    String orgSharedFilterQuery = null;
    String externalOrgSharedFilterQuery = null;
    String publicFilterQuery = null;

    /**
     * The getter and setter hand over this same array, so changes made by either side are visible
     * to the other.
     */
    int[] moduleIds = null;

    private SynonymSearchRequestObject synonymSearchRequestObject = null;

    /**
     * Held by reference like the array, so later changes to the passed JSONObject show through the
     * getter.
     */
    private JSONObject filterQueriesObj = null;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getOrgSharedAuthQuery() {
        return orgSharedAuthQuery;
    }

    public void setOrgSharedAuthQuery(String orgSharedAuthQuery) {
        this.orgSharedAuthQuery = orgSharedAuthQuery;
    }

    public String getExternalOrgSharedAuthQuery() {
        return externalOrgSharedAuthQuery;
    }

    /**
     * Declares throws Exception although the body only assigns, so every caller must still catch
     * or propagate it.
     */
    public void setExternalOrgSharedAuthQuery(String externalOrgSharedAuthQuery)  throws Exception {
        this.externalOrgSharedAuthQuery = externalOrgSharedAuthQuery;
    }

    public String getPublicAuthQuery() {
        return publicAuthQuery;
    }

    public void setPublicAuthQuery(String publicAuthQuery) {
        this.publicAuthQuery = publicAuthQuery;
    }

    public String getOrgSharedFilterQuery() {
        return orgSharedFilterQuery;
    }

    public void setOrgSharedFilterQuery(String orgSharedFilterQuery) {
        this.orgSharedFilterQuery = orgSharedFilterQuery;
    }

    public String getExternalOrgSharedFilterQuery() {
        return externalOrgSharedFilterQuery;
    }

    public void setExternalOrgSharedFilterQuery(String externalOrgSharedFilterQuery) {
        this.externalOrgSharedFilterQuery = externalOrgSharedFilterQuery;
    }

    public String getPublicFilterQuery() {
        return publicFilterQuery;
    }

    public void setPublicFilterQuery(String publicFilterQuery) {
        this.publicFilterQuery = publicFilterQuery;
    }

    @Override
    public String toString() {
        // Prints only the seven query strings, with query shown under the label defaultQuery.
        // Module ids, the synonym object and the filter JSON are left out, and null fields print
        // as null.
        final StringBuilder sb = new StringBuilder("SearchQueryHolder{\n");
        sb.append("defaultQuery='").append(query).append('\'');
        sb.append(", \norgSharedAuthQuery='").append(orgSharedAuthQuery).append('\'');
        sb.append(", \nexternalOrgSharedAuthQuery='").append(externalOrgSharedAuthQuery).append('\'');
        sb.append(", \npublicAuthQuery='").append(publicAuthQuery).append('\'');
        sb.append(", \norgSharedFilterQuery='").append(orgSharedFilterQuery).append('\'');
        sb.append(", \nexternalOrgSharedFilterQuery='").append(externalOrgSharedFilterQuery).append('\'');
        sb.append(", \npublicFilterQuery='").append(publicFilterQuery).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public void setSynonymSearchRequestObject(SynonymSearchRequestObject synonymSearchRequestObject) {
        this.synonymSearchRequestObject = synonymSearchRequestObject;
    }

    public SynonymSearchRequestObject getSynonymSearchRequestObject() {
        return this.synonymSearchRequestObject;
    }

    public int[] getModuleIds() {
        return moduleIds;
    }

    public void setModuleIds(int[] moduleIds) {
        this.moduleIds = moduleIds;
    }

    public JSONObject getFilterQueriesObj() {
        return filterQueriesObj;
    }

    public void setFilterQueriesObj(JSONObject filterQueriesObj) {
        this.filterQueriesObj = filterQueriesObj;
    }
}
