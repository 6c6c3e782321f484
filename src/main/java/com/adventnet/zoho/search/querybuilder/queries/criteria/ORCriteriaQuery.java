/*
 * Represents a field that may match any of the listed values. toString builds a boolean query with
 * one optional term clause per value on the stored field, passes disableCoord (true from the
 * constructor) to the factory and applies the ZSQueryUtil boost. Equality is order-sensitive over
 * the values and also compares the field and the flags.
 */
package com.adventnet.zoho.search.querybuilder.queries.criteria;

import com.adventnet.zoho.search.lucene.ZSQueryUtil;
import com.adventnet.zoho.search.lucene.luceneinterface.BooleanQueryInterface;

import java.util.Objects;
import java.util.stream.IntStream;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.TermQuery;

public class ORCriteriaQuery extends CriteriaQuery {
	public ORCriteriaQuery(String field) {
		super(field, true);
	}

	@Override
	public String toString(String field) {
		BooleanQueryInterface q = ZSQueryUtil.getBooleanQuery(disableCoord);
		for(int i = 0; i < values.length(); i++) {
			// SHOULD clauses with no required clause mean a document must match at least one
			// value; for example, values [x, y] match documents holding x, y or both.
			q.add(new TermQuery(new Term(this.field, values.getString(i))), BooleanClause.Occur.SHOULD);
		}
		q.setBoost(ZSQueryUtil.getBoost(this));
		return q.toString();
	}

	@Override
	public boolean equals(Object o) {
		if(!(o instanceof ORCriteriaQuery)) {
			return false;
		}

		ORCriteriaQuery q = (ORCriteriaQuery) o;
		return this.field.equals(q.field) && this.disjunction == q.disjunction &&
				this.disableCoord == q.disableCoord && this.tieBreaker == q.tieBreaker
				&& (this.values.length() == q.values.length()) &&
				(IntStream.range(0, this.values.length()).allMatch(i -> this.values.get(i).equals(q.values.get(i))));
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.field, IntStream.range(0, this.values.length()).map(i -> Objects.hashCode(this.values.get(i))).reduce(1, (a, b) -> 31 * a + b), this.disjunction, this.tieBreaker);
	}
}
