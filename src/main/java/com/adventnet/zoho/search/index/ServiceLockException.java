/*
 * Checked exception that carries only a message string.
 */
package com.adventnet.zoho.search.index;

public class ServiceLockException extends Exception
{
    public ServiceLockException(String message)
    {
        super(message);
    }
}
