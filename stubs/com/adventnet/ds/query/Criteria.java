/*
 * Stand-in for the query framework's criteria: column comparisons joined with AND and OR. It
 * renders itself as a MySQL WHERE/ON/HAVING condition with every value bound as a parameter (run on
 * MariaDB through JDBC), and it can test a Row in memory (DataObject.getRows(table, criteria)).
 *
 * Comparators: the QueryConstants values, plus the ones the callers pass as literals: 10 starts
 * with, 12 contains, 14 between (two values, low first). In a LIKE value '*' is the wildcard; the
 * other characters match themselves. A null value with EQUAL / NOT_EQUAL means IS NULL / IS NOT
 * NULL. With caseSensitive false, strings are compared in lower case.
 */
package com.adventnet.ds.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import com.adventnet.persistence.Row;

public class Criteria implements QueryConstants {

	static final int STARTS_WITH = 10;

	static final int CONTAINS = 12;

	static final int BETWEEN = 14;

	private final Column column;

	private final Object value;

	private final int comparator;

	private final boolean caseSensitive;

	/**
	 * "AND" or "OR" for a node joining left and right; null for a single comparison.
	 */
	private final String operator;

	private final Criteria left;

	private final Criteria right;

	/**
	 * An empty criteria: it matches everything and disappears when joined to another.
	 */
	public Criteria() {
		this(null, null, EQUAL, true, null, null, null);
	}

	public Criteria(Column column, int nullComparator) {
		this(column, null, nullComparator, true, null, null, null);
	}

	public Criteria(Column column, Object value, int comparator) {
		this(column, value, comparator, true);
	}

	public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
		this(column, value, comparator, caseSensitive, null, null, null);
	}

	private Criteria(Column column, Object value, int comparator, boolean caseSensitive, String operator, Criteria left, Criteria right) {
		this.column = column;
		this.value = value;
		this.comparator = comparator;
		this.caseSensitive = caseSensitive;
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	public Criteria and(Criteria criteria) {
		return join("AND", criteria);
	}

	public Criteria and(Column column, Object value, int comparator) {
		return and(new Criteria(column, value, comparator));
	}

	public Criteria and(Column column, Object value, int comparator, boolean caseSensitive) {
		return and(new Criteria(column, value, comparator, caseSensitive));
	}

	public Criteria or(Criteria criteria) {
		return join("OR", criteria);
	}

	public Criteria or(Column column, Object value, int comparator) {
		return or(new Criteria(column, value, comparator));
	}

	private Criteria join(String joinOperator, Criteria criteria) {
		if (criteria == null || criteria.isEmpty()) {
			return this;
		}
		if (isEmpty()) {
			return criteria;
		}
		return new Criteria(null, null, EQUAL, true, joinOperator, this, criteria);
	}

	public boolean isEmpty() {
		return column == null && operator == null;
	}

	/**
	 * Every column the criteria compares, in order.
	 */
	public List<Column> getColumns() {
		List<Column> columns = new ArrayList<>();
		collectColumns(columns);
		return columns;
	}

	private void collectColumns(List<Column> columns) {
		if (operator != null) {
			left.collectColumns(columns);
			right.collectColumns(columns);
		} else if (column != null) {
			columns.add(column);
			if (value instanceof Column) {
				columns.add((Column) value);
			}
		}
	}

	/**
	 * The pairs of columns the criteria sets equal (join conditions), as {left, right}.
	 */
	public List<Column[]> getEqualColumnPairs() {
		List<Column[]> pairs = new ArrayList<>();
		if (operator != null) {
			if ("AND".equals(operator)) {
				pairs.addAll(left.getEqualColumnPairs());
				pairs.addAll(right.getEqualColumnPairs());
			}
		} else if (column != null && value instanceof Column && comparator == EQUAL) {
			pairs.add(new Column[]{column, (Column) value});
		}
		return pairs;
	}

	/**
	 * Renders the condition; an empty criteria renders as 1=1.
	 */
	public void appendTo(StringBuilder sql, List<Object> params) {
		if (operator != null) {
			sql.append('(');
			left.appendTo(sql, params);
			sql.append(' ').append(operator).append(' ');
			right.appendTo(sql, params);
			sql.append(')');
			return;
		}
		if (column == null) {
			sql.append("1=1");
			return;
		}
		if (comparator == QueryConstants.NullComparators.IS_NULL || comparator == QueryConstants.NullComparators.IS_NOT_NULL) {
			column.appendTo(sql, params);
			sql.append(comparator == QueryConstants.NullComparators.IS_NULL ? " IS NULL" : " IS NOT NULL");
			return;
		}
		if (value instanceof Column) {
			column.appendTo(sql, params);
			sql.append(' ').append(operatorSql(comparator)).append(' ');
			((Column) value).appendTo(sql, params);
			return;
		}
		List<Object> values = toList(value);
		boolean lower = !caseSensitive && containsString(values);
		if (comparator == IN || comparator == NOT_IN) {
			if (values.isEmpty()) {
				sql.append(comparator == IN ? "1=0" : "1=1");
				return;
			}
			appendColumn(sql, params, lower);
			sql.append(comparator == IN ? " IN (" : " NOT IN (");
			for (int i = 0; i < values.size(); i++) {
				sql.append(i == 0 ? "?" : ", ?");
				params.add(lower(values.get(i), lower));
			}
			sql.append(')');
			return;
		}
		if (comparator == BETWEEN) {
			appendColumn(sql, params, lower);
			sql.append(" BETWEEN ? AND ?");
			params.add(lower(values.get(0), lower));
			params.add(lower(values.get(1), lower));
			return;
		}
		Object single = values.isEmpty() ? null : values.get(0);
		if (single == null && (comparator == EQUAL || comparator == NOT_EQUAL)) {
			column.appendTo(sql, params);
			sql.append(comparator == EQUAL ? " IS NULL" : " IS NOT NULL");
			return;
		}
		appendColumn(sql, params, lower);
		if (comparator == LIKE || comparator == STARTS_WITH || comparator == CONTAINS) {
			sql.append(" LIKE ?");
			params.add(likePattern(String.valueOf(lower(single, lower))));
			return;
		}
		sql.append(' ').append(operatorSql(comparator)).append(" ?");
		params.add(lower(single, lower));
	}

	private void appendColumn(StringBuilder sql, List<Object> params, boolean lower) {
		if (lower) {
			sql.append("LOWER(");
			column.appendTo(sql, params);
			sql.append(')');
		} else {
			column.appendTo(sql, params);
		}
	}

	private static String operatorSql(int comparator) {
		switch (comparator) {
			case EQUAL:
				return "=";
			case NOT_EQUAL:
				return "<>";
			case GREATER_EQUAL:
				return ">=";
			case GREATER_THAN:
				return ">";
			case LESS_EQUAL:
				return "<=";
			case LESS_THAN:
				return "<";
			default:
				throw new IllegalArgumentException("Unknown comparator " + comparator);
		}
	}

	/**
	 * The SQL LIKE pattern for the value: '*' becomes '%', and '%', '_' and '\' match themselves.
	 */
	private String likePattern(String text) {
		StringBuilder pattern = new StringBuilder();
		if (comparator == CONTAINS) {
			pattern.append('%');
		}
		for (char c : text.toCharArray()) {
			if (c == '*') {
				pattern.append('%');
			} else {
				if (c == '%' || c == '_' || c == '\\') {
					pattern.append('\\');
				}
				pattern.append(c);
			}
		}
		if (comparator == CONTAINS || comparator == STARTS_WITH) {
			pattern.append('%');
		}
		return pattern.toString();
	}

	private static Object lower(Object value, boolean lower) {
		return lower && value instanceof String ? ((String) value).toLowerCase(Locale.ROOT) : value;
	}

	private static boolean containsString(List<Object> values) {
		for (Object value : values) {
			if (value instanceof String) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A value, an array (of objects or primitives) or a collection as a list of values.
	 */
	static List<Object> toList(Object value) {
		List<Object> values = new ArrayList<>();
		if (value == null) {
			values.add(null);
		} else if (value instanceof Collection) {
			values.addAll((Collection<?>) value);
		} else if (value.getClass().isArray() && !(value instanceof byte[])) {
			for (int i = 0; i < Array.getLength(value); i++) {
				values.add(Array.get(value, i));
			}
		} else {
			values.add(value);
		}
		return values;
	}

	/**
	 * True when the row satisfies the criteria; comparisons on columns of other tables are taken as true.
	 */
	public boolean matches(Row row) {
		if (operator != null) {
			return "AND".equals(operator) ? left.matches(row) && right.matches(row) : left.matches(row) || right.matches(row);
		}
		if (column == null) {
			return true;
		}
		if (column.getTableAlias() != null && row.getTableName() != null && !column.getTableAlias().equalsIgnoreCase(row.getTableName())) {
			return true;
		}
		Object actual = row.get(column.getColumnName());
		if (comparator == QueryConstants.NullComparators.IS_NULL) {
			return actual == null;
		}
		if (comparator == QueryConstants.NullComparators.IS_NOT_NULL) {
			return actual != null;
		}
		List<Object> values = value instanceof Column ? toList(row.get(((Column) value).getColumnName())) : toList(value);
		switch (comparator) {
			case IN:
			case NOT_IN:
				boolean found = false;
				for (Object candidate : values) {
					found |= compare(actual, candidate) == 0;
				}
				return (comparator == IN) == found;
			case BETWEEN:
				return actual != null && compare(actual, values.get(0)) >= 0 && compare(actual, values.get(1)) <= 0;
			default:
				break;
		}
		Object expected = values.get(0);
		if (expected == null || actual == null) {
			boolean bothNull = expected == null && actual == null;
			return comparator == EQUAL ? bothNull : comparator == NOT_EQUAL && !bothNull;
		}
		if (comparator == LIKE || comparator == STARTS_WITH || comparator == CONTAINS) {
			StringBuilder regex = new StringBuilder(comparator == CONTAINS ? ".*" : "");
			String[] parts = String.valueOf(expected).split("\\*", -1);
			for (int i = 0; i < parts.length; i++) {
				regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
			}
			regex.append(comparator == LIKE ? "" : ".*");
			int flags = caseSensitive ? Pattern.DOTALL : Pattern.DOTALL | Pattern.CASE_INSENSITIVE;
			return Pattern.compile(regex.toString(), flags).matcher(String.valueOf(actual)).matches();
		}
		int result = compare(actual, expected);
		switch (comparator) {
			case EQUAL:
				return result == 0;
			case NOT_EQUAL:
				return result != 0;
			case GREATER_EQUAL:
				return result >= 0;
			case GREATER_THAN:
				return result > 0;
			case LESS_EQUAL:
				return result <= 0;
			case LESS_THAN:
				return result < 0;
			default:
				throw new IllegalArgumentException("Unknown comparator " + comparator);
		}
	}

	private int compare(Object actual, Object expected) {
		if (actual == null || expected == null) {
			return actual == expected ? 0 : (actual == null ? -1 : 1);
		}
		if (actual instanceof Boolean || expected instanceof Boolean) {
			return Boolean.compare(toBoolean(actual), toBoolean(expected));
		}
		if (actual instanceof Number || expected instanceof Number) {
			try {
				return new BigDecimal(String.valueOf(actual)).compareTo(new BigDecimal(String.valueOf(expected)));
			} catch (NumberFormatException e) {
				// falls through to the comparison as text
			}
		}
		String a = String.valueOf(actual);
		String b = String.valueOf(expected);
		return caseSensitive ? a.compareTo(b) : a.compareToIgnoreCase(b);
	}

	private static boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		return Boolean.parseBoolean(String.valueOf(value));
	}

	@Override
	public String toString() {
		StringBuilder sql = new StringBuilder();
		List<Object> params = new ArrayList<>();
		appendTo(sql, params);
		return sql + " " + params;
	}
}
