/*
 * No-op implementation of the Collaboration interface. Every associate, update, reserve and
 * unreserve overload accepts its arguments and returns without doing anything or throwing.
 * dataSpaceExists always reports true. No reservation state is kept, so earlier reserve or
 * unreserve calls never change what dataSpaceExists returns.
 */
package com.adventnet.zoho.collaboration;

import com.adventnet.collaboration.Collaboration;
import com.adventnet.persistence.DataObject;

public class CollaborationImpl
    implements Collaboration
{
    /**
     * Both associate overloads leave responseDO and the column names untouched.
     */
    public void associateDataSpaceName(String serviceName, String moduleName, DataObject responseDO, String... columnName)
        throws Exception
    {
    }

    public void associateDataSpaceName(String serviceName, String moduleName, String... columnName)
        throws Exception
    {
    }

    public void updateDataSpaceName(String serviceName, String responseID)
        throws Exception
    {
    }

    public void reserveDataSpace(String serviceName, String responseID)
        throws Exception
    {
    }

    public void reserveDataSpace(String serviceName, String responseID, String... dataSpaceNames)
        throws Exception
    {
    }

    public void reserveDataSpace(String serviceName, DataObject responseDO, String responseID,
            String... columnNames)
        throws Exception
    {
    }

    public void reserveDataSpace(String serviceName, DataObject responseDO, String... columnNames)
        throws Exception
    {
    }

    @Override
    public void reserveDataSpace(String serviceName)
        throws Exception
    {
    }

    public void reserveDataSpace(String serviceName, String... dataSpaceNames)
        throws Exception
    {
    }

    /**
     * Unreserving has no effect, so a later dataSpaceExists call for the same service still
     * returns true.
     */
    public void unreserveDataSpace(String serviceName)
        throws Exception
    {
    }

    @Override
    public boolean dataSpaceExists(String serviceName)
        throws Exception
    {
        // Fixed true for any serviceName, whether or not it was ever reserved.
        return true;
    }

}
