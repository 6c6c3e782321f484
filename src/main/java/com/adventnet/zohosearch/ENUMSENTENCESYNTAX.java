/*
 * Names a syntax table and its four columns, SERVICE through SYNTAX, as string constants paired
 * with position indexes 1 to 4; the class cannot be instantiated.
 */
package com.adventnet.zohosearch;

public final class ENUMSENTENCESYNTAX 
{
	private ENUMSENTENCESYNTAX(){}
	public static final String TABLE = "ENUMSentenceSyntax";
	
	public static final String SERVICE = "SERVICE";
	public static final int SERVICE_IDX = 1;
	
	public static final String MODULE = "MODULE";
	public static final int MODULE_IDX = 2;
	
	public static final String FIELD = "FIELD";
	public static final int FIELD_IDX = 3;
	
	public static final String SYNTAX = "SYNTAX";
	public static final int SYNTAX_IDX = 4;
	
	
}
