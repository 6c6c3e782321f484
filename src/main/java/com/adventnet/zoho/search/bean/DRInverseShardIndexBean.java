/*
 * Extends DRShardIndexBean without adding methods, inheriting its contract unchanged.
 */
package com.adventnet.zoho.search.bean;

public interface DRInverseShardIndexBean extends DRShardIndexBean{

}
