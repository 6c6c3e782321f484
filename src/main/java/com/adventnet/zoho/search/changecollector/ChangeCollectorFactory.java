/*
 * Chooses which ChangeCollector subclass handles a service, using two per-service settings. The
 * new-format flag is tested first, so a service with both flags set gets
 * SingleIndexChangeCollector. A service with neither flag set gets the base class.
 */
package com.adventnet.zoho.search.changecollector;

import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

public class ChangeCollectorFactory
{
    /**
     * The private constructor blocks instantiation; the class offers only the static lookup.
     */
    private ChangeCollectorFactory(){
        
    }
    
    /**
	 * Returns the change collector matching the change collection
	 * format configured for the service.
	 * @param serviceName
	 * @return ChangeCollector 
	 * @throws Exception
	 */
    
    public static ChangeCollector getChangeCollector (String serviceName) throws Exception{
           // parseBoolean returns false for a missing or non-"true" setting, so an unset config
           // falls to the later branches.
           boolean isNewChgCollectionFormat = Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName,SearchGridConstants.isNewChangeCollectionFormat));
           boolean isDocsModel = SearchGridUtil.isDocsChangeObjectImplServices(serviceName);

    	if(isNewChgCollectionFormat) {
            return new SingleIndexChangeCollector();
        }
        else if(isDocsModel){
            return new DocsModelChangeCollector();
        }
        else {
        	return new ChangeCollector();
        }
    }

}
