/*
 * Decides whether a store name refers to a common index store. It checks naming suffixes first,
 * then the configured common index names for services that use them, and otherwise compares
 * against the store names the grid utility derives for the service.
 */
package com.adventnet.zoho.index;

import com.adventnet.zoho.search.plugin.IndexHelperPlugin;
import com.adventnet.zoho.search.util.DefaultIndexHelperPluginImpl;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridUtil;

public class MEOPIndexHelperPluginImpl extends DefaultIndexHelperPluginImpl implements IndexHelperPlugin {
    @Override
    public boolean isCommonIndexStore(String serviceName, String storeName) throws Exception {
        // The suffix test applies to every service; for example, X_GROUP_INDEX returns true
        // without consulting any configuration.
        if(storeName!=null&&(storeName.endsWith("_SHARED_INDEX")||storeName.endsWith("_GROUP_INDEX"))){
            return true;
        }
        // For services that use common indexes, only the shared and public names count; the
        // workspace, group and folder stores below are not checked for them.
        if(IndexConfigManager.isCommonIndexInvolvedService(serviceName)){
            return storeName.equals(IndexConfigManager.getCommonIndexName(serviceName, "shared")) || storeName.equals(IndexConfigManager.getCommonIndexName(serviceName, "public"));
        }
        return (storeName.equals(SearchGridUtil.getWorkSpaceIndexStore(serviceName))||storeName.equals(SearchGridUtil.getSharedIndexStore(serviceName))||storeName.equals(SearchGridUtil.getPublicIndexStore(serviceName))||storeName.equals(SearchGridUtil.getGroupIndexStore(serviceName))||storeName.equals(SearchGridUtil.getFolderSharedIndexStore()));
    }
}
