/*
 * Represents a field that must hold every listed value. toString builds a boolean query with one
 * required term clause per stored value on the stored field, then applies the boost from
 * ZSQueryUtil. Equality covers the field, the values in order and the flag fields, so the same
 * values in a different order make a different query.
 */
package com.adventnet.zoho.search.querybuilder.queries.criteria;

import com.adventnet.zoho.search.lucene.ZSQueryUtil;
import com.adventnet.zoho.search.lucene.luceneinterface.BooleanQueryInterface;

import java.util.Objects;
import java.util.stream.IntStream;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.TermQuery;

public class ANDCriteriaQuery extends CriteriaQuery {
	public ANDCriteriaQuery(String field) {
		super(field, false);
	}

	@Override
	public String toString(String field) {
		BooleanQueryInterface q = ZSQueryUtil.getBooleanQuery(disableCoord);
		// The field argument is not used; every term is built on this.field, and with no values
		// the boolean query has no clauses.
		for(int i = 0; i < values.length(); i++) {
			q.add(new TermQuery(new Term(this.field, values.getString(i))), BooleanClause.Occur.MUST);
		}
		q.setBoost(ZSQueryUtil.getBoost(this));
		return q.getQuery().toString();
	}
	
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof ANDCriteriaQuery)) {
			return false;
		}

		ANDCriteriaQuery q = (ANDCriteriaQuery) o;
		return this.field.equals(q.field) && this.disjunction == q.disjunction && 
				this.disableCoord == q.disableCoord && this.tieBreaker == q.tieBreaker &&
				(this.values.length() == q.values.length()) && 
				(IntStream.range(0, this.values.length()).allMatch(i -> this.values.get(i).equals(q.values.get(i))));
	}
	
	@Override
	public int hashCode() {
		// Values fold the way List.hashCode does: for ["a","b"] this gives 31*(31*1+97)+98 = 4066.
		// disableCoord is compared in equals but not hashed, which still gives equal objects the
		// same hash.
		return Objects.hash(this.field, IntStream.range(0, this.values.length()).map(i -> Objects.hashCode(this.values.get(i))).reduce(1, (a, b) -> 31 * a + b), this.disjunction, this.tieBreaker);
	}
}
