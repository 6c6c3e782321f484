/*
 * Checked exception with no state of its own, built with or without a message.
 */
package com.adventnet.zoho.search.util;

public class APIThresholdException extends Exception {
	
	public APIThresholdException(){
		super();
	}

	public APIThresholdException(String str){
		super(str);
	}
}
