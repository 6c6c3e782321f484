/*
 * Defines three checked exception types for migration errors, each carrying only a message.
 */
package com.adventnet.zoho.search.migration;

public class MigrationException extends Exception {


    public MigrationException(String errorMessage)
    {
        super(errorMessage);
    }

    /**
     * Extends Exception directly rather than MigrationException, so a catch of MigrationException
     * does not catch it.
     */
    public static class MigrationMajorException extends Exception
    {
        public MigrationMajorException(String errorMessage)
        {
            super(errorMessage);
        }
    }

    public static class OperationInterruptionException extends Exception
    {
        public OperationInterruptionException(String errorMessage)
        {
            super(errorMessage);
        }
    }
}
