/*
 * Adds no methods, so it carries exactly the IndexBean contract.
 */
package com.adventnet.zoho.search.bean;

public interface DRIndexBean extends IndexBean{

}
