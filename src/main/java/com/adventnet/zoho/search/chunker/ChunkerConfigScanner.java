/*
 * Walks a parsed chunker XML and collects, for each Chunker child of a ChunkerConfigEntry root,
 * its NAME attribute mapped to its CLASS_NAME attribute. The map is static: every scanner shares
 * it, it keeps entries from earlier scans, and visitDocument returns that same map.
 */
package com.adventnet.zoho.search.chunker;

import java.util.HashMap;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChunkerConfigScanner {

  Document document;

  private static HashMap<String, String> chunkerNameVsClassName = new HashMap<>();

  public ChunkerConfigScanner(Document document) {
    this.document = document;
  }

  public HashMap visitDocument() {

    Element element = document.getDocumentElement();
    // Any other root tag leaves the map unchanged, and it is returned as is.
    if (element != null && element.getTagName().equals("ChunkerConfigEntry")) {
      visitElement_ChunkerConfigEntry(element);
    }
    return chunkerNameVsClassName;
  }

  void visitElement_ChunkerConfigEntry(Element element) {
    NodeList nodes = element.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      // Only element nodes are examined; text and comment nodes between the tags are ignored.
      switch (node.getNodeType()) {
        case Node.ELEMENT_NODE:
          Element nodeElement = (Element) node;
          if (nodeElement.getTagName().equals("Chunker")) {
            visitElement_Chunker(nodeElement);
          }
          break;
      }
    }
  }

  void visitElement_Chunker(Element element) {
    String name = null;
    String className = null;
    NamedNodeMap attributes = element.getAttributes();

    for (int i = 0; i < attributes.getLength(); i++) {
      Attr attribute = (Attr) attributes.item(i);

      if (attribute.getName().equals("NAME")) {
        name = attribute.getValue();
      }
      if (attribute.getName().equals("CLASS_NAME")) {
        className = attribute.getValue();
      }
    }
    // A Chunker missing either attribute is skipped. A repeated NAME overwrites the earlier class
    // name, so the last one in document order wins.
    if (name != null && className != null) {
      chunkerNameVsClassName.put(name, className);
    }
  }
}
