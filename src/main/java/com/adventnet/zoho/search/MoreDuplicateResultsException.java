/*
 * Retry exception with error text and valid-result count, constructible only within this package.
 */
package com.adventnet.zoho.search;

public class MoreDuplicateResultsException extends RetrySearcherException 
{ 
     MoreDuplicateResultsException(String errorStr, int noOfValidRes) {
        super(errorStr,noOfValidRes);
    }
}
