/*
 * Extends ShardIndexOffloadIndexBean without adding methods, inheriting that contract unchanged.
 */
package com.adventnet.zoho.search.bean;

public interface DRShardIndexOffloadIndexBean extends ShardIndexOffloadIndexBean{

}
