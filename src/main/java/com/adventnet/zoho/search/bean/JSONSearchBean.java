/*
 * Extends SearchBean without adding methods. It is a distinct type with the same contract.
 */
package com.adventnet.zoho.search.bean;

public interface JSONSearchBean extends SearchBean {

}
