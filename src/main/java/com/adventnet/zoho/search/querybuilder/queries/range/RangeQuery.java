/*
 * Lucene Query subclass that only holds a field name, a start and end bound as strings, and two
 * inclusivity flags, with value-based equality and hashing over all five. It renders itself in
 * range syntax and is compared by value.
 */
package com.adventnet.zoho.search.querybuilder.queries.range;

import java.util.Objects;

import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;

public class RangeQuery extends Query {

    private String field;
    private String startRange;
    private String endRange;
    private Boolean includeStart;
    private Boolean includeEnd;

    public RangeQuery(String field,String startRange, String endRange, Boolean includeStart, Boolean includeEnd) {
        this.field = field;
        this.startRange = startRange;
        this.endRange = endRange;
        this.includeStart = includeStart;
        this.includeEnd = includeEnd;
    }

    public String getField() {
        return field;
    }

    public String getStartRange() {
        return startRange;
    }

    public String getEndRange() {
        return endRange;
    }

    public Boolean getIncludeStart() {
        return includeStart;
    }

    public Boolean getIncludeEnd() {
        return includeEnd;
    }

    /**
     * The stored field is always printed, and the argument is ignored. Brackets follow the flags:
     * ("price", "10", "20", true, false) renders as price:[10 TO 20}. A null flag throws
     * NullPointerException when it is unboxed.
     */
    @Override
    public String toString(String field) {
        StringBuilder sb = new StringBuilder();
        sb.append(getField()).append(':');
        sb.append(includeStart ? '[' : '{');
        sb.append(startRange).append(" TO ").append(endRange);
        sb.append(includeEnd ? ']' : '}');
        return sb.toString();
    }

    @Override
    public void visit(QueryVisitor visitor) {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RangeQuery)) {
            return false;
        }
        RangeQuery other = (RangeQuery) obj;
        return Objects.equals(this.field, other.field) && Objects.equals(this.startRange, other.startRange)
        && Objects.equals(this.endRange, other.endRange) && this.includeStart == other.includeStart
        && this.includeEnd == other.includeEnd;
    }

    /**
     * Hashes the same five values that equals compares, so equal queries get equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(field, startRange, endRange, includeStart, includeEnd);
    }
}
