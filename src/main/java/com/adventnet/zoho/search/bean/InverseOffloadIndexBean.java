/*
 * Adds no methods to SeparateIndexBean. It only gives that contract its own type name.
 */
package com.adventnet.zoho.search.bean;

public interface InverseOffloadIndexBean extends SeparateIndexBean {

}
