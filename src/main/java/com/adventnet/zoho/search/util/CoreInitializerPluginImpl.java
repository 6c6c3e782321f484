/*
 * Startup hook for the core module: preInit runs the default-field-config and offline-debug
 * initializers and lets their failures propagate, while postInit registers the core exception
 * listener.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.plugin.InitializerPlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CoreInitializerPluginImpl implements InitializerPlugin {

    private static final Logger LOGGER = Logger.getLogger(CoreInitializerPluginImpl.class.getName());

    @Override
    public void preInit() throws Exception {
        DefaultFieldConfigPluginImpl.init();
        OfflineDebugUtil.init();
    }

    @Override
    public void postInit() throws Exception {
        // A listener failure is logged at SEVERE and swallowed, so postInit itself never throws.
        try {
            CoreExceptionListener.init();
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE,"Exception while initializing exception listener for core",e);
        }
    }
}
