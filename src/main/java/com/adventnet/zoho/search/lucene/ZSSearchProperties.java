/*
 * Reads zssearch.properties once, when the class is first loaded, and answers key lookups from it;
 * a missing resource is logged and leaves the table empty, so every lookup returns null or the
 * caller's default.
 */
package com.adventnet.zoho.search.lucene;

import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZSSearchProperties
{
    private static final Logger LOGGER = Logger.getLogger(ZSSearchProperties.class.getName());

    private static Properties properties = new Properties();

    static
    {
        // The name has no leading slash, so it is looked up in this class's package directory.
        try (InputStream zssearchPropStream = ZSSearchProperties.class.getResourceAsStream("zssearch.properties"))
        {
            // getResourceAsStream returns null instead of throwing when the resource is absent.
            if (zssearchPropStream == null)
            {
                throw new Exception("Unable to load zssearch.properties");
            }
            properties.load(zssearchPropStream);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception while reading zssearch.properties", ex);
        }
    }

    /**
     * Method to get the property Value 
     * @param key
     * @return value.
     */
    public static String getProperty(String key)
    {
        return properties.getProperty(key);
    }

    public static String getProperty(String key, String defaultValue)
    {
        return properties.getProperty(key, defaultValue);
    }
}
