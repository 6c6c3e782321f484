/*
 * Lucene Query that pairs an XML query string with the Query built from it and the operator used,
 * so both forms travel together.
 */
package com.adventnet.zoho.search.querybuilder;

import java.util.Objects;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;

/**
 * wrapper class to hold XML query string and corresponding Query object
 */
public class XMLWrapperQuery extends Query {
	
	private String xmlQueryStr;
	private Query query;
	QueryParser.Operator operator;
	
	public XMLWrapperQuery(String xmlQueryStr, Query query, QueryParser.Operator operator) {
		this.xmlQueryStr = xmlQueryStr;
		this.query = query;
		this.operator =operator;
	}
	
	public String getXmlQueryStr() {
		return xmlQueryStr;
	}
	
	public Query getQuery() {
		return query;
	}
	
	public QueryParser.Operator getOperator() {
		return operator;
	}
	
	/**
	 * Ignores the field argument and calls query.toString(), so query must not be null here,
	 * whereas equals and hashCode accept null members.
	 */
	@Override
	public String toString(String s) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("XML Query String --> ").append(xmlQueryStr);
		strBuilder.append("     Query String --> ").append(query.toString());
		return strBuilder.toString();
	}
	
	/**
	 * Left empty, so visitors never reach the wrapped query.
	 */
	@Override
	public void visit(QueryVisitor visitor) {
	
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof XMLWrapperQuery))
			return false;
		XMLWrapperQuery other = (XMLWrapperQuery) obj;
		return Objects.equals(this.xmlQueryStr, other.xmlQueryStr) &&
				Objects.equals(this.query, other.query) &&
				this.operator == other.operator;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(this.xmlQueryStr, this.query, this.operator);
	}
}
