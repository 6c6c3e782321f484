/*
 * Stand-in for the query framework's CASE expression: CASE WHEN criteria THEN value ... END in the
 * MySQL SQL that RelationalAPI runs on MariaDB (summation() gives SUM(CASE ...)).
 */
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class CaseExpression extends Column {

	private final List<Criteria> conditions = new ArrayList<>();

	private final List<Object> values = new ArrayList<>();

	public CaseExpression() {
		super(null, null);
	}

	public void addWhen(Criteria criteria, int value) {
		conditions.add(criteria);
		values.add(value);
	}

	@Override
	public void appendTo(StringBuilder sql, List<Object> params) {
		sql.append("CASE");
		for (int i = 0; i < conditions.size(); i++) {
			sql.append(" WHEN ");
			conditions.get(i).appendTo(sql, params);
			sql.append(" THEN ?");
			params.add(values.get(i));
		}
		sql.append(" END");
	}
}
