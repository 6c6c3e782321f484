/*
 * Checked exception that carries a message plus a noOfValidRes count, fixed when it is created and
 * read through getNoOfValidRes.
 */
package com.adventnet.zoho.search;

public class RetrySearcherException extends Exception {

  private final int noOfValidRes;

  public RetrySearcherException(String errorStr, int noOfValidRes) {
    super(errorStr);
    this.noOfValidRes = noOfValidRes;
  }

  public int getNoOfValidRes() {
    return noOfValidRes;
  }
}
