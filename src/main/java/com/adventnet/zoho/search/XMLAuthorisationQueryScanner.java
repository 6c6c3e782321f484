/*
 * Checks a parsed XML query so that it restricts results by at least one allowed authorisation
 * field. validateXMLQueryDocument starts at the root, and validateBooleanQuery,
 * visitElement_Clause and visitElement_CriteriaQuery then call each other down through nested
 * BooleanQuery elements. A criteria element passes only if its fieldName attribute is in the list
 * given to the constructor.
 */
package com.adventnet.zoho.search;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLAuthorisationQueryScanner
{
    Document document;
    
    /**
     * The field names a criteria query must use to count as an authorisation restriction.
     */
    ArrayList<String> definedAuthorisationFields;
    
    public XMLAuthorisationQueryScanner(Document document, ArrayList definedAuthorisationFields)
    {
        this.definedAuthorisationFields = definedAuthorisationFields;
        this.document = document;
    }
    
    public boolean validateXMLQueryDocument() throws Exception
    {
        Element element = document.getDocumentElement();
        return validateBooleanQuery(element);
    }
    
    /**
     * With any must clause present, one must clause passing is enough, e.g. Clause occurs="must"
     * holding ORCriteriaQuery fieldName="x" with x defined gives true. Without must clauses, every
     * child node must pass, and a child that is not a Clause element fails. No children gives
     * false.
     */
    private boolean validateBooleanQuery(Element element)
    {
        NodeList nodes = element.getChildNodes();
        boolean isContainsMustClause = checkForMustClause(nodes);
        if(isContainsMustClause)
        {
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Node node = nodes.item(i);
                if(isMustClause(node))
                {
                    boolean isContainsMandatoryField = checkForMandatoryFields(node);
                    if(isContainsMandatoryField)
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        else if(nodes.getLength() > 0)
        {
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Node node = nodes.item(i);
                boolean isContainsMandatoryField = checkForMandatoryFields(node);
                if(!isContainsMandatoryField)
                {
                    return false;
                    
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * Only Clause elements are checked further; any other node returns false.
     */
    private boolean checkForMandatoryFields(Node node)
    {
        switch (node.getNodeType())
        {
            case Node.ELEMENT_NODE:
            {
                Element nodeElement = (Element) node;

                if (nodeElement.getTagName().equals("Clause"))
                {
                    return visitElement_Clause(nodeElement);
                }
                break;
            }

            default:
            {
                break;
            }
        }
        return false;
    }
    
    /**
     * Decides on the first ORCriteriaQuery, ANDCriteriaQuery or BooleanQuery child and skips other
     * children; a clause with none of these gives false.
     */
    private boolean visitElement_Clause(Element element)
    {
        String occurns = null;

        NamedNodeMap attributes = element.getAttributes();

        NodeList nodes = element.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);

            switch (node.getNodeType())
            {

                case Node.ELEMENT_NODE:
                {
                    Element nodeElement = (Element) node;

                    if(nodeElement.getTagName().equals("ORCriteriaQuery") || nodeElement.getTagName().equals("ANDCriteriaQuery"))
                    {
                       return visitElement_CriteriaQuery(nodeElement);
                    }
                    else if(nodeElement.getTagName().equals("BooleanQuery"))
                    {
                        // Recurses so a nested boolean query is judged by the same must-clause
                        // rules as the root.
                        return validateBooleanQuery(nodeElement);
                    }
                    
                    break;
                }
                default:
                {
                    break;
                }

            }
        }
        return false;
    }
    
    private boolean checkForMustClause(NodeList nodes)
    {
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);

            switch (node.getNodeType())
            {

                case Node.ELEMENT_NODE:
                {
                    if(isMustClause(node))
                    {
                        return true;
                    }
                    break;
                }
                default:
                {
                    break;
                }

            }
        }
        return false;
    }
    
    private boolean isMustClause(Node node)
    {
        // Text and comment nodes between clauses are never must clauses
        if (node.getNodeType() != Node.ELEMENT_NODE)
        {
            return false;
        }
        Element nodeElement = (Element) node;

        if (nodeElement.getTagName().equals("Clause"))
        {
            
            // The occurs value is compared case-insensitively, so "MUST" also counts; a missing
            // attribute gives an empty string and fails.
            String occurnes = nodeElement.getAttribute("occurs");
            if("must".equalsIgnoreCase(occurnes))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the fieldName attribute's value and passes it to the defined-field lookup.
     */
    boolean visitElement_CriteriaQuery(Element element)
    {
        String fieldName = null;

        NamedNodeMap attributes = element.getAttributes();

        for (int i = 0; i < attributes.getLength(); i++)
        {
            Attr attr = (Attr) attributes.item(i);
            if (attr.getName().equals("fieldName"))
            {
                fieldName = attr.getValue();
            }
        }
        return isFieldPresentInDefinedFields(fieldName);
    }

    private boolean isFieldPresentInDefinedFields(String fieldName)
    {
        // A criteria element without a fieldName attribute leaves fieldName null and fails here.
        if (fieldName != null && definedAuthorisationFields.contains(fieldName))
        {
            return true;
        }
        return false;
    }
}
