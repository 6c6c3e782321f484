/*
 * Extends DRSeparateIndexBean without adding methods, inheriting its contract unchanged.
 */
package com.adventnet.zoho.search.bean;

public interface DRInverseOffloadIndexBean extends DRSeparateIndexBean{

}
