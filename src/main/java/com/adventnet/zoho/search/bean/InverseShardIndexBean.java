/*
 * Adds nothing to InverseIndexBean, so it carries the full IndexBean contract under another type.
 */
package com.adventnet.zoho.search.bean;

public interface InverseShardIndexBean extends InverseIndexBean {

}
