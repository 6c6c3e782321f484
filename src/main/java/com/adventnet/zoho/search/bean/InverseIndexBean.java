/*
 * Extends IndexBean and adds no methods, so it is a separate type with exactly the same contract.
 */
package com.adventnet.zoho.search.bean;

public interface InverseIndexBean extends IndexBean {

}
