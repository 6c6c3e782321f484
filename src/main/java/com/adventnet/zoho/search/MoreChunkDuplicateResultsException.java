/*
 * Retry exception holding an error text and a valid-result count; only same-package code can
 * construct it.
 */
package com.adventnet.zoho.search;

public class MoreChunkDuplicateResultsException extends RetrySearcherException 
{
    MoreChunkDuplicateResultsException(String errorStr, int noOfValidRes) {
        super(errorStr,noOfValidRes);
    }
}
