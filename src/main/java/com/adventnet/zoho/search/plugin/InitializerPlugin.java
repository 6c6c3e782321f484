/*
 * Two argument-less hooks, preInit and postInit, both allowed to throw.
 */
package com.adventnet.zoho.search.plugin;

public interface InitializerPlugin {
    
    void preInit() throws Exception;
    void postInit() throws Exception;
}
