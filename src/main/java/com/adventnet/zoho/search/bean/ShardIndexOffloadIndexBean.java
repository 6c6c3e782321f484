/*
 * Declares no members, so it carries the SeparateIndexBean contract, and with it IndexBean's,
 * under its own type.
 */
package com.adventnet.zoho.search.bean;

public interface ShardIndexOffloadIndexBean extends SeparateIndexBean
{
}
