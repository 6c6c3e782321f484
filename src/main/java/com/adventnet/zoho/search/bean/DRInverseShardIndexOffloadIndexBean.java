/*
 * Extends DRShardIndexOffloadIndexBean without adding methods, inheriting that contract unchanged.
 */
package com.adventnet.zoho.search.bean;

public interface DRInverseShardIndexOffloadIndexBean extends DRShardIndexOffloadIndexBean{

}
