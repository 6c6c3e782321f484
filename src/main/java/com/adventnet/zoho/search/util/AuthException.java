/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.adventnet.zoho.search.util;

/**
 * A service refused the grid's credentials while its data was fetched.
 */
public class AuthException extends Exception
{
    public AuthException(String message)
    {
        super(message);
    }
}
