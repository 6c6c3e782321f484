/*
 * Collects use-case-to-model-name pairs from a parsed XML DOM. visitDocument must run before
 * getUsecaseToModelMap, which otherwise returns an empty map. visitDocument reads only when the
 * root is named RerankerModelConfig, then visits the root's direct Entry children and records each
 * one's id and model attributes.
 */
package com.adventnet.zoho.search.reranker;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RerankerModelConfigScanner {
    /**
     * Filled only by visitElement_Entry; the getter hands out this same map, so callers see later
     * additions and can change it.
     */
    private HashMap<String,String> usecaseToModelMap = new HashMap<>();
    private Document document = null;
    public RerankerModelConfigScanner(Document document){
        this.document=document;
    }
    public void visitDocument() {
        Element root = document.getDocumentElement();
        if (root != null && "RerankerModelConfig".equals(root.getTagName()))
        {
            visitElement_RerankerModelConfig(root);
        }
    }
    private void visitElement_RerankerModelConfig(Element element){
        NodeList nodes = element.getChildNodes();
        // Only direct children are scanned, so Entry elements nested deeper are ignored.
        for(int i=0;i<nodes.getLength();i++){
            Node node = nodes.item(i);
            if(node.getNodeType()==Node.ELEMENT_NODE){
                Element entryElement = (Element)node;
                if("Entry".equals(entryElement.getTagName())){
                    visitElement_Entry(entryElement);
                }
            }
        }
    }

    private void visitElement_Entry(Element element)
    {
        String id = null;
        String model = null;

        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            Node attr = attributes.item(i);
            if ("id".equals(attr.getNodeName()))
            {
                id = attr.getNodeValue();
            }
            else if ("model".equals(attr.getNodeName()))
            {
                model = attr.getNodeValue();
            }
        }
        // Entries lacking either attribute are skipped, and a repeated id keeps the model from the
        // later entry.
        if(id != null && model != null) {
            usecaseToModelMap.put(id, model);
        }
    }

    public HashMap<String,String> getUsecaseToModelMap(){
        return this.usecaseToModelMap;
    }
}
