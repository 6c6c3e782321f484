/*
 * Declares an interface with no methods; implementing it adds no obligations.
 */
package com.adventnet.zoho.search.bean;

public interface DRAdminMgmtBean{

}
