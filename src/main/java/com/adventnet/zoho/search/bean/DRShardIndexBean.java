/*
 * Extends ShardIndexBean without adding methods, inheriting its contract unchanged.
 */
package com.adventnet.zoho.search.bean;

public interface DRShardIndexBean extends ShardIndexBean{

}
