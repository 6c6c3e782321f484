/*
 * Names an examples table and its four columns as string constants paired with position indexes 1
 * to 4 in declaration order; the private constructor keeps the class a holder of constants only.
 */
package com.adventnet.zohosearch;

public final class EXAMPLES 
{
	private EXAMPLES(){}
	public static final String TABLE = "Examples";
	
	public static final String EXAMPLE_ID = "EXAMPLE_ID";
	public static final int EXAMPLE_ID_IDX = 1;
	
	public static final String EXAMPLE_TYPE = "EXAMPLE_TYPE";
	public static final int EXAMPLE_TYPE_IDX = 2;
	
	public static final String EXAMPLE_VALUE = "EXAMPLE_VALUE";
	public static final int EXAMPLE_VALUE_IDX = 3;
	
	public static final String ATTRIBUTE_ID = "ATTRIBUTE_ID";
	public static final int ATTRIBUTE_ID_IDX = 4;
	
	
}
