/*
 * Declares get, update, add and remove of an int common DFS client id kept per String org id, each
 * declaring throws Exception.
 */
package com.adventnet.zoho.search.bean;

public interface DFSClientManagerBean{
	 
	public int getCommonDFSClientForOrg(String orgId) throws Exception;
		
	public void updateCommonDFSClientForOrg(String orgId, int commonDFSClientId) throws Exception;

	public void addCommonDFSClientForOrg(String orgId, int commonDFSClientId) throws Exception;

	public void removeCommonDFSClientForOrg(String orgId) throws Exception;

}
