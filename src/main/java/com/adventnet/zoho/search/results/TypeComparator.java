/*
 * Base for comparators that order ResultObjects by one named field, read through getValue and
 * parsed as String, long, double, float or int, plus a score-based variant. The two flags are
 * shared by every field-based subclass and only steer handleNullValues, which places results
 * missing the field. Non-null values are compared in ascending order; neither flag negates that
 * result. Values that do not parse throw NumberFormatException out of compare, and so out of any
 * sort using it.
 */
package com.adventnet.zoho.search.results;

import java.util.Comparator;

public abstract class TypeComparator implements Comparator<ResultObject>{

	private boolean isMissingFirst = false;

	private boolean isDescComparator = false;

	public boolean isMissingFirst() {
		return isMissingFirst;
	}

	public void setMissingFirst(boolean missingFirst) {
		isMissingFirst = missingFirst;
	}

	public boolean isDescComparator() {
		return isDescComparator;
	}

	public void setDescComparator(boolean descComparator) {
		isDescComparator = descComparator;
	}

	/**
	 * Only called when at least one value is null; returns 0 when both are. Ascending,
	 * missingFirst false: null v1 gives 1, so missing values sort after present ones; missingFirst
	 * true gives -1. With descComparator set the signs flip, so null v1 with missingFirst false
	 * gives -1.
	 */
	protected int handleNullValues(Object v1, Object v2) {
		if (v1 == null && v2 == null) {
			return 0;
		}
		if (isDescComparator()) {
			if(v1 == null){
				return isMissingFirst() ? 1 : -1;
			} else {
				return isMissingFirst() ? -1 : 1;
			}
		} else {
			if(v1 == null){
				return isMissingFirst() ? -1 : 1;
			} else {
				return isMissingFirst() ? 1 : -1;
			}
		}
	}

	public abstract int compare(ResultObject t1, ResultObject t2);

	/**
	 * String Implementation of Comparator
	 */
	public static class StringComparator extends TypeComparator {

		private String fieldName;

		public StringComparator(String field) {
			fieldName = field;
		}

		public int compare(ResultObject t1, ResultObject t2) {
			String val1 = t1.getValue(fieldName);
			String val2 = t2.getValue(fieldName);

			if((val1 == null) || (val2 == null)){
				return handleNullValues(val1, val2);
			} 

			// Case is ignored, so "apple" and "Apple" compare as 0 and keep their relative order
			// in a stable sort.
			return val1.compareToIgnoreCase(val2);
		}
	}

	/**
	 * Long Implementation of Comparator
	 */
	public static class LongComparator extends TypeComparator {

		private String fieldName;

		public LongComparator(String field) {
			fieldName = field;
		}

		public int compare(ResultObject t1, ResultObject t2) {
			Object v1 = t1.getValue(fieldName);
			Object v2 = t2.getValue(fieldName);

			if ((v1 == null) || (v2 == null)) {
				return handleNullValues(v1, v2);
			}

			//check for Numeric value
			long val1 = Long.parseLong(v1+"");
			long val2 = Long.parseLong(v2+"");
			if(val1 > val2){
				return 1;
			} else if(val1 < val2){
				return -1;
			} 
			return 0;
		}
	}

	/**
	 * Double Implementation of Comparator
	 */
	public static class DoubleComparator extends TypeComparator {

		private String fieldName;

		public DoubleComparator(String field) {
			fieldName = field;
		}

		public int compare(ResultObject t1, ResultObject t2) {
			Object v1 = t1.getValue(fieldName);
			Object v2 = t2.getValue(fieldName);

			if ((v1 == null) || (v2 == null)) {
				return handleNullValues(v1, v2);
			}

			//check for Numeric value
			double val1 = Double.parseDouble(v1+"");
			double val2 = Double.parseDouble(v2+"");
			if(val1 > val2){
				return 1;
			} else if(val1 < val2){
				return -1;
			} 
			return 0;
		}
	}

	/**
	 * Float Implementation of Comparator
	 */
	public static class FloatComparator extends TypeComparator {

		private String fieldName;

		public FloatComparator(String field) {
			fieldName = field;
		}

		public int compare(ResultObject t1, ResultObject t2) {
			Object v1 = t1.getValue(fieldName);
			Object v2 = t2.getValue(fieldName);

			if ((v1 == null) || (v2 == null)) {
				return handleNullValues(v1, v2);
			}

			//check for Numeric value
			float val1 = Float.parseFloat(v1+"");
			float val2 = Float.parseFloat(v2+"");
			if(val1 > val2){
				return 1;
			} else if(val1 < val2){
				return -1;
			} 
			return 0;
		}
	}

	/**
	 * Integer Implementation of Comparator
	 */
	public static class IntegerComparator extends TypeComparator {

		private String fieldName;

		public IntegerComparator(String field) {
			fieldName = field;
		}

		public int compare(ResultObject t1, ResultObject t2) {
			Object v1 = t1.getValue(fieldName);
			Object v2 = t2.getValue(fieldName);

			if ((v1 == null) || (v2 == null)) {
				return handleNullValues(v1, v2);
			}

			//check for Numeric value
			int val1 = Integer.parseInt(v1+"");
			int val2 = Integer.parseInt(v2+"");
			if(val1 > val2){
				return 1;
			} else if(val1 < val2){
				return -1;
			} 
			return 0;
		}
	}

	/**
	 * Score Implementation of Comparator
	 */
	public static class ScoreComparator extends TypeComparator {
		/**
		 * Ignores both flags: a missing score always sorts before a present one, e.g. null versus
		 * 0.5 gives -1.
		 */
		public int compare(ResultObject t1, ResultObject t2) {
			Object v1 = t1.getScore();
			Object v2 = t2.getScore();

			if (v1 == null) {
				if (v2 == null) return 0;
				return -1;
			}
			if (v2 == null) return 1;

			//check for Numeric value
			float val1 = Float.parseFloat(v1+"");
			float val2 = Float.parseFloat(v2+"");
			if(val1 > val2){
				return 1;
			} else if(val1 < val2){
				return -1;
			} 
			return 0;
		}
	}
}
