/*
 * Declares no members of its own, so its contract is exactly IndexBean's under a separate type.
 */
package com.adventnet.zoho.search.bean;

public interface ShardIndexBean extends IndexBean
{
}
