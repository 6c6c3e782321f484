/*
 * Loads a map from chunker name to class name once, when the class is initialised, from
 * conf/zohosearch/chunker-config.xml under the server home. It then builds chunkers by reflection
 * from that map. Each getInstance call creates a new instance.
 */
package com.adventnet.zoho.search.chunker;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.search.util.ServerUtil;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;

public class ChunkerFactory {

  private static final Logger LOGGER = Logger.getLogger(ChunkerFactory.class.getName());

  private static HashMap<String, String> chunkerNameVsClassMap;

  static {
    // A load failure is only logged, so class initialisation still completes and the map is left
    // unset.
    try {
      readChunkerProviderConf();
    }
    catch (Exception ex) {
      LOGGER.log(Level.SEVERE, "Exception while loading Chunker configuration XML and creating instances ", ex);
    }

  }

  private static void readChunkerProviderConf() throws Exception {

    DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
    File f = new File(ServerUtil.getServerHomeURL(), "conf/zohosearch/chunker-config.xml");
    Document doc = documentBuilder.parse(f);
    // normalize merges adjacent text nodes before the scanner walks the tree.
    doc.getDocumentElement().normalize();
    ChunkerConfigScanner scanner = new ChunkerConfigScanner(doc);
    chunkerNameVsClassMap = scanner.visitDocument();

  }

  public static ChunkerInterface getInstance(String chunkerName,String serviceName,String storeName,String moduleId,String documentId) throws Exception {
    if (chunkerNameVsClassMap.containsKey(chunkerName)) {
      String className = chunkerNameVsClassMap.get(chunkerName);
      // Class.forName throws if the configured class cannot be found. The class needs a declared
      // constructor taking four Strings, which receives serviceName, storeName, moduleId and
      // documentId in that order.
      Class classObj = Class.forName(className);
      LOGGER.log(Level.FINER, "Chunker class obtained is {0}",classObj);
      return (ChunkerInterface) classObj.getDeclaredConstructor(String.class,String.class,String.class,String.class).newInstance(serviceName,storeName,moduleId,documentId);
    }
    else {
      LOGGER.log(Level.SEVERE, "The given chunker is not configured {0}",chunkerName);
      // An unknown name throws; there is no fallback to another chunker.
      throw new Exception("Chunker is not configured: " + chunkerName);
    }
  }

}
