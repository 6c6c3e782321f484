/*
 * Index helper that changes only the bean type, naming ShardIndexBean.
 */
package com.adventnet.zoho.search.index.helper;

public class ShardIndexEngineHelper extends IndexEngineHelper{
	
	@Override
	public String getIndexBeanType(){
		return "ShardIndexBean";
	}
}
