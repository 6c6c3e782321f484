/*
 * Extends SeparateIndexBean without adding methods, inheriting its contract unchanged.
 */
package com.adventnet.zoho.search.bean;

public interface DRSeparateIndexBean extends SeparateIndexBean{

}
