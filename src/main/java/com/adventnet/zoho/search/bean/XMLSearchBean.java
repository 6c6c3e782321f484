/*
 * Declares no members, so its contract is exactly SearchBean's under a separate type.
 */
package com.adventnet.zoho.search.bean;

public interface XMLSearchBean extends SearchBean
{
}
