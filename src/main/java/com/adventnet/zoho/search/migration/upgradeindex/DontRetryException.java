/*
 * Checked exception with a message and an optional cause; its own type lets callers catch it apart
 * from other failures.
 */
package com.adventnet.zoho.search.migration.upgradeindex;

public class DontRetryException extends Exception 
{
    public DontRetryException(String msg)
    {
        super(msg);
    }

    public DontRetryException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
