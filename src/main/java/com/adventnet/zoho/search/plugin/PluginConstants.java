/*
 * Enumerates plugin kinds, each carrying a fixed name string, and exposes each constant's ordinal
 * as its numeric id.
 */
package com.adventnet.zoho.search.plugin;

public class PluginConstants {
    
    public static enum PluginType {
        INITIALIZER("InitializerPlugin"),
        TRASH("TrashPlugin"),
        INDEX_STATS("IndexStatsPlugin"),
        FIELD_CONFIG("FieldConfigPlugin"),
        INDEX_HELPER("IndexHelperPlugin"),
        SEARCH_HELPER("SearchHelperPlugin"),
        INDEX_CHANGE_PROCESSOR("IndexChangeProcessorPlugin"),
        EMBEDDING_MODEL_PLUGIN("EmbeddingModelPlugin"),
        RERANKER_MODEL_PLUGIN("ReRankerModelPlugin"),
        INDEX_STAUTS_NOTIFIER("IndexStatusNotifierPlugin"),
        CLIQ_MESSAGE_PLUGIN("CliqMessagePlugin"),
        LOGS_PLUGIN("LogsPlugin");
        
        private final String pluginName;
        
        PluginType(final String pluginName) {
            this.pluginName = pluginName;
        }
        
        public String getPluginName () {
            return this.pluginName;
        }
        
        /**
         * Ids follow declaration order, so INITIALIZER is 0 and LOGS_PLUGIN is 11; inserting or
         * reordering constants shifts every later id.
         */
        public int id() {
        	return this.ordinal();
        }
    }
}
