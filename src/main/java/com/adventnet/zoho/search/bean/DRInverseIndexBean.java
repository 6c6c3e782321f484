/*
 * Extends DRIndexBean without adding methods, inheriting its contract unchanged.
 */
package com.adventnet.zoho.search.bean;

public interface DRInverseIndexBean extends DRIndexBean{

}
