/*
 * Names the OrgDetails table and its two columns: ZUID at position 1 and ORGID at 2.
 */
package com.adventnet.zohosearch;

public final class ORGDETAILS {

	private ORGDETAILS() {
		// non-instantiable
	}

	public static final String TABLE = "OrgDetails";
	public static final String ZUID = "ZUID";
	public static final int ZUID_IDX = 1;

	public static final String ORGID = "ORGID";
	public static final int ORGID_IDX = 2;

}
