/*
 * Package-constructed retry exception passing error text and valid-result count to its parent.
 */
package com.adventnet.zoho.search;

public class MoreResultsNeededException extends RetrySearcherException 
{
    
    MoreResultsNeededException(String errorStr, int noOfValidRes) {
        super(errorStr,noOfValidRes);
    }
}
