/*
 * Declares no members of its own and inherits everything from InverseOffloadIndexBean.
 */
package com.adventnet.zoho.search.bean;

public interface InverseShardIndexOffloadIndexBean extends InverseOffloadIndexBean {

}
