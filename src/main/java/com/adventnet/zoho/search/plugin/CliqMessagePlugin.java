/*
 * Declares two hooks that each take an untyped ArrayList payload and may throw.
 */
package com.adventnet.zoho.search.plugin;

import java.util.ArrayList;

public interface CliqMessagePlugin {
    
        void alertMessage(ArrayList payload) throws Exception;
        void reportMessage(ArrayList payload) throws Exception;
}
