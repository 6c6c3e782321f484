/*
 * Checked exception that carries a string security error code next to its message; toString joins
 * class name, code and message with " : ".
 */
package com.adventnet.zoho.search.results;

public class SearchSecurityException extends Exception{
	
	private String securityErrorCode;
	
	public SearchSecurityException(String securityErrorCode , String securityErrorMsg){
		super(securityErrorMsg);
		this.securityErrorCode = securityErrorCode;
	}

	public String getErrorCode(){
		return securityErrorCode;
	}
	
	public String toString() {
		String className = getClass().getName();
		return className + " : " + securityErrorCode + " : " + getMessage(); 
	}
}
