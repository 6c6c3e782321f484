/*
 * Builds a registry of plugin instances once at startup from an XML file and hands them out by
 * plugin type and service name. init parses the file, walks each group element under the root, and
 * sends each entry to a generate method chosen by the group's tag name. Each generate method
 * checks the class name against a fixed allowlist, creates the class through its no-argument
 * constructor, and adds the instance to a list or a service-keyed map. Once the walk ends, every
 * collection is stored in pluginMap under its type id. The getters read pluginMap, and keyed
 * lookups fall back to the "default" entry.
 */
package com.adventnet.zoho.search.plugin;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.search.util.ServerUtil;
import com.zoho.conf.Configuration;

import java.io.File;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static-only registry: the allowlist is filled when the class loads, pluginMap is filled by init,
 * and each getter only reads pluginMap.
 */
public class PluginProvider {

    /**
     * Service key that keyed getters fall back to when the requested service has no entry, and the
     * only key that unkeyed getters read.
     */
    private static final String DEFAULT = "default";
    // Only these classes may be instantiated from plugins.xml
    private static final Set<String> PLUGIN_ALLOWED_CLASSES = new HashSet<>();
    /**
     * Maps a PluginType id to either a List (initializer, trash) or a Map from service name to
     * instance (all other types). It is empty until init runs, and init replaces it with an
     * unmodifiable view.
     */
    private static Map<Integer, Object> pluginMap;

    static{
        // The allowlist must be complete before any generate method runs, because every entry in
        // the XML is checked against it.
        try {
            initializeAllowedClasses();
        } catch (Exception e) {
            // A failure here is rethrown unchecked, so the class fails to initialize rather than
            // loading with a partial allowlist.
            throw new RuntimeException(e);
        }
        // Set only after the allowlist, so pluginMap exists before init or any getter runs.
        pluginMap = new HashMap<>();
    }

    /**
     * Exact fully qualified names that init may create; the name read from the XML must match one
     * of these character for character.
     */
    private static void initializeAllowedClasses( ) {
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.enterprisesearch.util.ConnectorIndexStatsCollectionPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.sitesearch.util.SiteSearchIndexStatsCollectionPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.website.WebsiteIndexStatsCollectionPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.util.CoreInitializerPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.sitesearch.util.SiteSearchInitializerPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.cloudconnectors.util.CloudConnectorInitializerPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.ziasearch.util.ZSInitializerPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.nlp.util.SAZInitializerPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.enterprisesearch.util.EnterpriseSearchInitializerPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.ziasearch.resolveengine.ResolverInitializerPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.enterprisesearch.util.ConnectorInitializerPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.analyticsupload.analytics.AnalyticsInitializerPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.ocr.OCRInitializerPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.initializer.CoreExtInitializer");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.client.settings.ZSPreferencesTrashPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.enterprisesearch.util.ConnectorTrashPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.trash.WorkGraphTrashPlugin");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.ziasearch.dataprovider.DataProviderTrashPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.sitesearch.util.SiteSearchFieldConfigPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.enterprisesearch.util.ConnectorIndexHelperPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.sitesearch.util.SiteSearchIndexHelperPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.website.WebsiteSearchHelperPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.ziasearch.util.IndexChangeProcessorPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.mgmt.DefaultIndexStatusNotifier");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.OPIndexChangeProcessorPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.mgmt.MEOPIndexStatusNotifier");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.mgmt.ZohoOPIndexStatusNotifier");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.reranker.DefaultReRankerModelPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.vector.DefaultEmbeddingModelPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.enterprisesearch.util.ConnectorEmbeddingModelPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.sitesearch.util.SiteSearchEmbeddingModelPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.OPReRankerModelPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.OPEmbeddingModelPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.enterprisesearch.util.ConnectorFieldConfigPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.nlp.agentframework.utils.AskZiaFrameworkInitializerPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.cliq.CliqMessagePluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.util.DefaultIndexStatsCollectionPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.util.DefaultFieldConfigPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.util.DefaultIndexHelperPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.util.DefaultSearchHelperPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.mgmt.OPCliqMessagePluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.ziasearch.admin.featureaccesscontrol.FeatureConfigInitializerPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.events.util.LogsPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.mgmt.OPLogsPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.search.client.askzia.eventcollection.AskZiaInitializerPluginImpl");
        PLUGIN_ALLOWED_CLASSES.add("com.adventnet.zoho.index.MEOPIndexHelperPluginImpl");
    }

    /**
     * Must be called once before the getters. A second call fails at the first pluginMap.put,
     * because the end of this method makes pluginMap unmodifiable. Any entry that fails the
     * allowlist, cannot be loaded, or has the wrong type aborts the whole call, and nothing is
     * stored in pluginMap.
     */
    public static void init() throws Exception {
        // The document builder comes from SecurityUtil rather than a plain factory, so parsing
        // follows whatever settings that builder carries.
        DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
        String appHome = ServerUtil.getServerHomeURL();
        // The edition picks its plugins file (setting search.plugins.file); conf/plugins.xml by default.
        File file = new File(appHome, Configuration.getString("search.plugins.file", "conf/plugins.xml"));
        // The path is resolved against the server home; a missing or malformed file makes parse
        // throw and init fail.
        Document document = documentBuilder.parse(file);
        Element root = document.getDocumentElement();

        // The root's children are the group elements, one per plugin type; text and comment nodes
        // among them are skipped below.
        NodeList nodeList = root.getChildNodes();

        // Collections are built locally and published to pluginMap only after every entry has been
        // handled, so a failed entry leaves pluginMap untouched.
        List<InitializerPlugin> initializerPluginList = new ArrayList<>();
        List<TrashPlugin> trashPluginList = new ArrayList<>();
        Map<String,IndexStatsCollectionPlugin> indexStatsCollectionPluginMap =new HashMap<>();
        Map<String,FieldConfigPlugin> fieldConfigPluginMap =new HashMap<>();
        Map<String,IndexHelperPlugin> indexHelperPluginMap =new HashMap<>();
        Map<String,SearchHelperPlugin> searchHelperPluginMap =new HashMap<>();
        Map<String,EmbeddingModelPlugin> embeddingModelPluginMap =new HashMap<>();
        Map<String,IndexChangeProcessorPlugin> indexChangeProcessorPluginMap =new HashMap<>();
        Map<String,ReRankerModelPlugin> reRankerModelPluginMap =new HashMap<>();
        Map<String,IndexStatusNotifier> indexStatusNotifierMap =new HashMap<>();
        Map<String,CliqMessagePlugin> cliqMessagePluginMap =new HashMap<>();
        Map<String,LogsPlugin> logsPluginMap =new HashMap<>();

        // Two levels: the outer loop picks a group element under the root, and the inner loop
        // handles each child entry element inside that group.
        for (int i=0;i<nodeList.getLength();i++) {
            Node node = nodeList.item(i);
            // Whitespace text between tags shows up as child nodes, so only element nodes are
            // processed.
            if (!(node.getNodeType() == Node.ELEMENT_NODE)) {
                continue;
            }
           // Holds the group element; its tag name, not the entry's tag name, decides which
           // generate method handles each child.
           Element elements = (Element) node;
           NodeList list = elements.getChildNodes();
           for (int j=0; j<list.getLength();j++){
               Node nodes = list.item(j);

               if (!(nodes.getNodeType() == Node.ELEMENT_NODE)) {
                   continue;
               }
               Element element = (Element) nodes;
               // The tag is compared against each type's configured plugin name in turn. A group
               // whose tag matches none of them is ignored without error, so a misspelled group
               // tag drops its plugins silently.
               if (elements.getTagName().equals( PluginConstants.PluginType.INDEX_STATS.getPluginName())) {
                   generateIndexStatsCollectionPlugin(element, indexStatsCollectionPluginMap);
               } else if (elements.getTagName().equals(PluginConstants.PluginType.INITIALIZER.getPluginName())) {
                   generateInitializerPlugin(element, initializerPluginList);
               } else if (elements.getTagName().equals(PluginConstants.PluginType.TRASH.getPluginName())) {
                   generateTrashPlugin(element, trashPluginList);
               } else if (elements.getTagName().equals(PluginConstants.PluginType.FIELD_CONFIG.getPluginName())) {
                   generateFieldConfigPlugin(element, fieldConfigPluginMap);
               } else if(elements.getTagName().equals(PluginConstants.PluginType.INDEX_HELPER.getPluginName())) {
                   generateIndexHelperPlugin(element, indexHelperPluginMap);
               } else if(elements.getTagName().equals(PluginConstants.PluginType.EMBEDDING_MODEL_PLUGIN.getPluginName())) {
                   generateEmbeddingModelPlugin(element, embeddingModelPluginMap);
               } else if(elements.getTagName().equals(PluginConstants.PluginType.SEARCH_HELPER.getPluginName())) {
                   generateSearchHelperPlugin(element, searchHelperPluginMap);
               } else if(elements.getTagName().equals(PluginConstants.PluginType.INDEX_CHANGE_PROCESSOR.getPluginName())) {
                   generateIndexChangeProcessorPlugin(element, indexChangeProcessorPluginMap);
               } else if(elements.getTagName().equals(PluginConstants.PluginType.RERANKER_MODEL_PLUGIN.getPluginName())) {
                   generateReRankerModelPlugin(element, reRankerModelPluginMap);
               } else if(elements.getTagName().equals(PluginConstants.PluginType.INDEX_STAUTS_NOTIFIER.getPluginName())){
                   generateIndexStatusNotifier(element, indexStatusNotifierMap);
               }else if(elements.getTagName().equals(PluginConstants.PluginType.CLIQ_MESSAGE_PLUGIN.getPluginName())){
                   generateCliqMessagePlugin(element, cliqMessagePluginMap);
               }else if(elements.getTagName().equals(PluginConstants.PluginType.LOGS_PLUGIN.getPluginName())){
                   generateLogsPlugin(element, logsPluginMap);
               }
           }
        }
        // Only these six collections are wrapped as unmodifiable here; the remaining maps are
        // stored exactly as built.
        indexStatsCollectionPluginMap=Collections.unmodifiableMap(indexStatsCollectionPluginMap);
        initializerPluginList=Collections.unmodifiableList(initializerPluginList);
        trashPluginList=Collections.unmodifiableList(trashPluginList);
        fieldConfigPluginMap=Collections.unmodifiableMap(fieldConfigPluginMap);
        indexHelperPluginMap=Collections.unmodifiableMap(indexHelperPluginMap);
        searchHelperPluginMap=Collections.unmodifiableMap(searchHelperPluginMap);

        // Stored under each PluginType id; the getters cast the value back to the same List or Map
        // type, so id and collection type must stay paired.
        pluginMap.put(PluginConstants.PluginType.INITIALIZER.id(), initializerPluginList);
        pluginMap.put(PluginConstants.PluginType.TRASH.id(), trashPluginList);
        pluginMap.put(PluginConstants.PluginType.INDEX_STATS.id(), indexStatsCollectionPluginMap);
        pluginMap.put(PluginConstants.PluginType.FIELD_CONFIG.id(), fieldConfigPluginMap);
        pluginMap.put(PluginConstants.PluginType.INDEX_HELPER.id(),indexHelperPluginMap);
        pluginMap.put(PluginConstants.PluginType.SEARCH_HELPER.id(),searchHelperPluginMap);
        pluginMap.put(PluginConstants.PluginType.INDEX_CHANGE_PROCESSOR.id(),indexChangeProcessorPluginMap);
        pluginMap.put(PluginConstants.PluginType.EMBEDDING_MODEL_PLUGIN.id(),embeddingModelPluginMap);
        pluginMap.put(PluginConstants.PluginType.RERANKER_MODEL_PLUGIN.id(),reRankerModelPluginMap);
        pluginMap.put(PluginConstants.PluginType.INDEX_STAUTS_NOTIFIER.id(),indexStatusNotifierMap);
        pluginMap.put(PluginConstants.PluginType.CLIQ_MESSAGE_PLUGIN.id(),cliqMessagePluginMap);
        pluginMap.put(PluginConstants.PluginType.LOGS_PLUGIN.id(),logsPluginMap);
        // After this line pluginMap cannot be changed, which is why init cannot be run a second
        // time.
        pluginMap=Collections.unmodifiableMap(pluginMap);
   }

    /**
     * Handles one initializer entry, which may hold several implClassName child elements. Each
     * becomes one instance, appended in document order, so the list order follows the XML order.
     */
    private static void generateInitializerPlugin(Element element, List<InitializerPlugin> initializerPluginList) throws Exception {
        // Searches all descendants of the entry, not just its direct children, for implClassName
        // elements.
        NodeList implList = element.getElementsByTagName("implClassName");
        for (int j = 0; j<implList.getLength(); j++) {
            Element implElement = (Element) implList.item(j);
            // The full text content is used as is, so spaces or line breaks around the class name
            // make it fail the allowlist check.
            String implClassName = implElement.getTextContent();
            // Checked before Class.forName, so a name outside the allowlist is never loaded and
            // aborts init with InvalidClassException.
            if (!PLUGIN_ALLOWED_CLASSES.contains(implClassName)) {
                throw new InvalidClassException("Unauthorized className given: " + implClassName);
            }
            // The class needs an accessible no-argument constructor; a class that does not
            // implement InitializerPlugin fails here with ClassCastException.
            initializerPluginList.add((InitializerPlugin) Class.forName(implClassName).getDeclaredConstructor().newInstance());
        }
    }

    /**
     * Works the same way as generateInitializerPlugin, but for trash plugins: each implClassName
     * element gives one instance, kept in document order.
     */
    private static void generateTrashPlugin(Element element, List<TrashPlugin> trashPluginList) throws Exception {
        NodeList implList = element.getElementsByTagName("implClassName");
        for (int j = 0; j < implList.getLength(); j++) {
            Element implElement = (Element) implList.item(j);
            String implClassName = implElement.getTextContent();
            if (!PLUGIN_ALLOWED_CLASSES.contains(implClassName)) {
                throw new InvalidClassException("Unauthorized className given: " + implClassName);
            }
            trashPluginList.add((TrashPlugin) Class.forName(implClassName).getDeclaredConstructor().newInstance());
        }
    }

    /**
     * Map-based entries carry the class and the service key as attributes rather than child
     * elements. The same shape repeats for every keyed type below.
     */
    private static void generateIndexStatsCollectionPlugin(Element element, Map<String, IndexStatsCollectionPlugin> map) throws Exception {
        // An entry without this attribute gives a name that is not in the allowlist, so it is
        // rejected like any unknown class.
        String implClassName = element.getAttribute("implClassName");
        String serviceName = element.getAttribute("service");
        if (PLUGIN_ALLOWED_CLASSES.contains(implClassName )) {
            // put replaces any earlier entry with the same service, so when two entries share a
            // service name, the later one in the file wins.
            map.put(serviceName, (IndexStatsCollectionPlugin) Class.forName(implClassName).getDeclaredConstructor().newInstance());
        } else {
            throw new InvalidClassException("Unauthorized className given: " + implClassName);
        }
    }

    /**
     * Same attribute-driven steps as generateIndexStatsCollectionPlugin; the instance must
     * implement FieldConfigPlugin.
     */
    private static void generateFieldConfigPlugin(Element element, Map<String,FieldConfigPlugin> map) throws Exception {
        String implClassName = element.getAttribute("implClassName");
        String serviceName = element.getAttribute("service");
        if (PLUGIN_ALLOWED_CLASSES.contains(implClassName)) {
            map.put(serviceName, (FieldConfigPlugin) Class.forName(implClassName).getDeclaredConstructor().newInstance());
        } else {
            throw new InvalidClassException("Unauthorized className given: " + implClassName);
        }
    }

    /**
     * Registers one index helper per service. For example, an entry with service="sales" becomes
     * the value for key "sales", which getIndexHelperPlugin("sales") later returns.
     */
    private static void generateIndexHelperPlugin(Element element, Map<String,IndexHelperPlugin> map) throws Exception{
        String implClassName = element.getAttribute("implClassName");
        String serviceName = element.getAttribute("service");
        if (PLUGIN_ALLOWED_CLASSES.contains(implClassName)) {
            map.put(serviceName,(IndexHelperPlugin) Class.forName(implClassName).getDeclaredConstructor().newInstance());
        } else {
            throw new InvalidClassException("Unauthorized className given: " + implClassName);
        }
    }

    /**
     * Same steps as the other keyed generators; the cast fails with ClassCastException if the
     * class does not implement SearchHelperPlugin.
     */
    private static void generateSearchHelperPlugin(Element element, Map<String,SearchHelperPlugin> map) throws Exception{
        String implClassName = element.getAttribute("implClassName");
        String serviceName = element.getAttribute("service");
        if (PLUGIN_ALLOWED_CLASSES.contains(implClassName)) {
            map.put(serviceName,(SearchHelperPlugin) Class.forName(implClassName).getDeclaredConstructor().newInstance());
        } else {
            throw new InvalidClassException("Unauthorized className given: " + implClassName);
        }
    }

    /**
     * The service attribute is stored, but getIndexChangeProcessorPlugin reads only the "default"
     * key, so entries under other keys are never returned by this class.
     */
    private static void generateIndexChangeProcessorPlugin(Element element, Map<String,IndexChangeProcessorPlugin> map) throws Exception{
        String implClassName = element.getAttribute("implClassName");
        String serviceName = element.getAttribute("service");
        if (PLUGIN_ALLOWED_CLASSES.contains(implClassName )) {
            map.put(serviceName,(IndexChangeProcessorPlugin) Class.forName(implClassName).getDeclaredConstructor().newInstance());
        } else {
            throw new InvalidClassException("Unauthorized className given: " + implClassName);
        }
    }

    /**
     * Same steps as the other keyed generators; getReRankerModelPlugin reads only the "default"
     * key.
     */
    private static void generateReRankerModelPlugin(Element element, Map<String,ReRankerModelPlugin> map) throws Exception{
        String implClassName = element.getAttribute("implClassName");
        String serviceName = element.getAttribute("service");
        if (PLUGIN_ALLOWED_CLASSES.contains(implClassName)) {
            map.put(serviceName,(ReRankerModelPlugin) Class.forName(implClassName).getDeclaredConstructor().newInstance());
        } else {
            throw new InvalidClassException("Unauthorized className given: " + implClassName);
        }
    }

    /**
     * Same steps as the other keyed generators; getIndexStatusNotifier reads only the "default"
     * key.
     */
    private static void generateIndexStatusNotifier(Element element, Map<String,IndexStatusNotifier> map) throws Exception{
        String implClassName = element.getAttribute("implClassName");
        String serviceName = element.getAttribute("service");
        if (PLUGIN_ALLOWED_CLASSES.contains(implClassName)) {
            map.put(serviceName,(IndexStatusNotifier) Class.forName(implClassName).getDeclaredConstructor().newInstance());
        } else {
            throw new InvalidClassException("Unauthorized className given: " + implClassName);
        }

    }

    /**
     * Same steps as the other keyed generators; getCliqMessagePlugin reads only the "default" key.
     */
    private static void generateCliqMessagePlugin(Element element, Map<String,CliqMessagePlugin> map) throws Exception{
        String implClassName = element.getAttribute("implClassName");
        String serviceName = element.getAttribute("service");
        if (PLUGIN_ALLOWED_CLASSES.contains(implClassName)) {
            map.put(serviceName,(CliqMessagePlugin) Class.forName(implClassName).getDeclaredConstructor().newInstance());
        } else {
            throw new InvalidClassException("Unauthorized className given: " + implClassName);
        }
    }

    /**
     * Same steps as the other keyed generators; getLogsPlugin reads only the "default" key.
     */
    private static void generateLogsPlugin(Element element, Map<String,LogsPlugin> map) throws Exception{
        String implClassName = element.getAttribute("implClassName");
        String serviceName = element.getAttribute("service");
        if (PLUGIN_ALLOWED_CLASSES.contains(implClassName)) {
            map.put(serviceName,(LogsPlugin) Class.forName(implClassName).getDeclaredConstructor().newInstance());
        } else {
            throw new InvalidClassException("Unauthorized className given: " + implClassName);
        }
    }

    /**
     * Same steps as the other keyed generators; embedding plugins are read both by service and
     * through the unkeyed "default" getter.
     */
    private static void generateEmbeddingModelPlugin(Element element, Map<String,EmbeddingModelPlugin> map) throws Exception{
        String implClassName = element.getAttribute("implClassName");
        String serviceName = element.getAttribute("service");
        if (PLUGIN_ALLOWED_CLASSES.contains(implClassName)) {
            map.put(serviceName,(EmbeddingModelPlugin) Class.forName(implClassName).getDeclaredConstructor().newInstance());
        } else {
            throw new InvalidClassException("Unauthorized className given: " + implClassName);
        }
    }

    /**
     * Returns null for an id that was never stored, which is the case for every id if init has not
     * run or did not finish.
     */
    private static Object getPlugin(int pluginId) {
        return  pluginMap.get(pluginId);
    }

    /**
     * Looks up the service's entry and falls back to "default", returning null if neither exists.
     * If init has not run, the map is null and this throws NullPointerException.
     */
    public static IndexStatsCollectionPlugin getIndexStatsCollectionPlugin(String serviceName) {
        Map<String,IndexStatsCollectionPlugin> indexStatsPluginMap=(Map<String, IndexStatsCollectionPlugin>) getPlugin(PluginConstants.PluginType.INDEX_STATS.id());
        IndexStatsCollectionPlugin indexStatsCollectionPlugin = indexStatsPluginMap.get(serviceName);
        // Example: with entries for "sales" and "default", a request for "hr" finds nothing here
        // and gets the "default" instance.
        if(indexStatsCollectionPlugin==null){
            return indexStatsPluginMap.get(DEFAULT);
        }
        return indexStatsCollectionPlugin;
    }

    /**
     * Returns the stored list only when it is present and non-empty; otherwise returns an empty
     * list, so callers can iterate even before init.
     */
    public static List<InitializerPlugin> getInitializerPlugin() {
        List<InitializerPlugin> initializerPluginList = (List<InitializerPlugin>) getPlugin(PluginConstants.PluginType.INITIALIZER.id());
        // The null check covers the case where init has not stored the list.
        if(initializerPluginList!=null&&initializerPluginList.size()>0){
            return initializerPluginList;
        }
        return Collections.emptyList();
    }

    /**
     * Same null-or-empty handling as getInitializerPlugin, so the caller always receives a list.
     */
    public static List<TrashPlugin> getTrashPlugin() {
        List<TrashPlugin> trashPluginList = (List<TrashPlugin>) getPlugin(PluginConstants.PluginType.TRASH.id());
        if(trashPluginList!=null&&trashPluginList.size()>0){
            return trashPluginList;
        }
        return Collections.emptyList();
    }

    /**
     * Service lookup with fallback to "default"; returns null when neither key is registered.
     */
    public static FieldConfigPlugin getFieldConfigPlugin(String serviceName) {
        Map<String, FieldConfigPlugin> fieldConfigPluginMap=(Map<String, FieldConfigPlugin>) getPlugin(PluginConstants.PluginType.FIELD_CONFIG.id());
        FieldConfigPlugin fieldConfigPlugin = fieldConfigPluginMap.get(serviceName);
        if(fieldConfigPlugin==null){
            return fieldConfigPluginMap.get(DEFAULT);
        }
        return fieldConfigPlugin;
    }

    /**
     * Skips the service lookup and returns only the "default" entry, or null if the XML has none.
     */
    public static FieldConfigPlugin getDefaultFieldConfigPlugin() {
        Map<String, FieldConfigPlugin> fieldConfigPluginMap=(Map<String, FieldConfigPlugin>) getPlugin(PluginConstants.PluginType.FIELD_CONFIG.id());
        return fieldConfigPluginMap.get(DEFAULT);
    }

    /**
     * Example: getIndexHelperPlugin("sales") returns the "sales" instance if one is registered;
     * otherwise it returns the "default" instance, or null.
     */
    public static IndexHelperPlugin getIndexHelperPlugin(String serviceName) {
        Map<String, IndexHelperPlugin> indexHelperPluginMap=(Map<String, IndexHelperPlugin>) getPlugin(PluginConstants.PluginType.INDEX_HELPER.id());
        IndexHelperPlugin indexHelperPlugin = indexHelperPluginMap.get(serviceName);
        if(indexHelperPlugin==null){
            return indexHelperPluginMap.get(DEFAULT);
        }
        return indexHelperPlugin;
    }

    /**
     * Same fallback rule as the other keyed getters: service entry first, then "default", then
     * null.
     */
    public static SearchHelperPlugin getSearchHelperPlugin(String serviceName) {
        Map<String, SearchHelperPlugin> searchHelperPluginMap=(Map<String, SearchHelperPlugin>) getPlugin(PluginConstants.PluginType.SEARCH_HELPER.id());
        SearchHelperPlugin searchHelperPlugin = searchHelperPluginMap.get(serviceName);
        if(searchHelperPlugin==null){
            return searchHelperPluginMap.get(DEFAULT);
        }
        return searchHelperPlugin;
    }

    /**
     * Reads only the "default" key; a missing entry gives null, and a call before init throws
     * NullPointerException on the null map.
     */
    public static IndexChangeProcessorPlugin getIndexChangeProcessorPlugin() {
        Map<String, IndexChangeProcessorPlugin> indexChangeProcessorPluginMap=(Map<String, IndexChangeProcessorPlugin>) getPlugin(PluginConstants.PluginType.INDEX_CHANGE_PROCESSOR.id());
        return indexChangeProcessorPluginMap.get(DEFAULT);
    }

    /**
     * Reads only the "default" key; returns null when the XML registers no default for this type.
     */
    public static CliqMessagePlugin getCliqMessagePlugin() {
        Map<String, CliqMessagePlugin> cliqMessagePluginMap=(Map<String, CliqMessagePlugin>) getPlugin(PluginConstants.PluginType.CLIQ_MESSAGE_PLUGIN.id());
        return cliqMessagePluginMap.get(DEFAULT);
    }

    /**
     * Unkeyed form: returns only the "default" embedding plugin, while the overload below tries a
     * service key first.
     */
    public static EmbeddingModelPlugin getEmbeddedModelPlugin(){
        Map<String, EmbeddingModelPlugin> embeddingModelPluginMap = (Map<String, EmbeddingModelPlugin>) getPlugin(PluginConstants.PluginType.EMBEDDING_MODEL_PLUGIN.id());
        return embeddingModelPluginMap.get(DEFAULT);
    }

    /**
     * Keyed form: tries the service's entry, then "default", then returns null.
     */
    public static EmbeddingModelPlugin getEmbeddedModelPlugin(String serviceName) {
        Map<String, EmbeddingModelPlugin> embeddingModelPluginMap=(Map<String, EmbeddingModelPlugin>) getPlugin(PluginConstants.PluginType.EMBEDDING_MODEL_PLUGIN.id());
        EmbeddingModelPlugin embeddingModelPlugin = embeddingModelPluginMap.get(serviceName);
        if(embeddingModelPlugin==null){
            return embeddingModelPluginMap.get(DEFAULT);
        }
        return embeddingModelPlugin;
    }

    /**
     * Reads only the "default" key of the re-ranker map.
     */
    public static ReRankerModelPlugin getReRankerModelPlugin(){
        Map<String, ReRankerModelPlugin> reRankerModelPluginMap=(Map<String, ReRankerModelPlugin>) getPlugin(PluginConstants.PluginType.RERANKER_MODEL_PLUGIN.id());
        return reRankerModelPluginMap.get(DEFAULT);
    }

    /**
     * Reads only the "default" key of the notifier map; a notifier registered under another
     * service name is not reachable here.
     */
    public static IndexStatusNotifier getIndexStatusNotifier(){
        Map<String, IndexStatusNotifier> indexStatusNotifierMap=(Map<String, IndexStatusNotifier>) getPlugin(PluginConstants.PluginType.INDEX_STAUTS_NOTIFIER.id());
        return indexStatusNotifierMap.get(DEFAULT);
    }

    /**
     * Reads only the "default" key of the logs map; returns null when the XML has no such entry.
     */
    public static LogsPlugin getLogsPlugin(){
        Map<String, LogsPlugin> logsPluginMap=(Map<String, LogsPlugin>) getPlugin(PluginConstants.PluginType.LOGS_PLUGIN.id());
        return logsPluginMap.get(DEFAULT);
    }

}
