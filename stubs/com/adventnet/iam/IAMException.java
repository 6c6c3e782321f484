/*
 * Stand-in for the sign-in service's exception; the stand-in's lookups throw none.
 */
package com.adventnet.iam;

public class IAMException extends Exception {
}
