/*
 * Value object around a store name: equality, hash code and cache key all derive from storeName
 * alone, so instances with equal names are interchangeable as map or cache keys.
 */
package com.adventnet.zoho.search.util;

public class ScopeInfo {
	
	private String storeName;
	
	public ScopeInfo(String storeName) {
		this.storeName = storeName;
	}
	
	public String getStoreName() {
		return storeName;
	}
	
	public String getCacheKey() {
		return storeName;
	}

	@Override
	public boolean equals(Object o){
		if(o instanceof ScopeInfo){
			ScopeInfo scopeInfo = (ScopeInfo)o;
			if(scopeInfo.storeName.equals(this.storeName)){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		return this.storeName.hashCode();
	}
	
}
