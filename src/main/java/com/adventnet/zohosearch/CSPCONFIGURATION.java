/*
 * Holds string constants for CSPConfiguration and its four columns, ID, DIRECTIVE_NAME, SOURCE and
 * IS_EDITABLE, each name string paired with a 1-based position from 1 to 4.
 */
package com.adventnet.zohosearch;

/**
 * This class represents the tables present in the data source.
 */
public final class CSPCONFIGURATION
{
	/**
	 * Private constructor, so the static constants are the class's only use.
	 */
	private CSPCONFIGURATION () 
	{
	}

	public static final String TABLE = "CSPConfiguration";

	public static final String ID = "ID";
	public static final int ID_IDX = 1;

	public static final String DIRECTIVE_NAME = "DIRECTIVE_NAME";
	public static final int DIRECTIVE_NAME_IDX = 2;

	public static final String SOURCE = "SOURCE";
	public static final int SOURCE_IDX = 3;

	public static final String IS_EDITABLE = "IS_EDITABLE";
	public static final int IS_EDITABLE_IDX = 4;

}
