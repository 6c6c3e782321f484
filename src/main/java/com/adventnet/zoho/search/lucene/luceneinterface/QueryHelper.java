/*
 * Declares no members of its own, so implementing it means implementing QueryInterface.
 */
package com.adventnet.zoho.search.lucene.luceneinterface;

public interface QueryHelper extends QueryInterface{

}
