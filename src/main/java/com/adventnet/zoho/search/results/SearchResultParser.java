/*
 * Walks a parsed search-response XML document and fills the single SearchResults object created
 * with the parser. visitDocument picks a path from the root tag: "search_res" reads the time,
 * count and page attributes, turns each "res" child into a ResultObject (score, fields, summary,
 * snippets) and each "category-root" child into a Category with paths and facet counts. A
 * "response" root is read as an error and always ends in a thrown SearchException. Every visit
 * method writes into the shared searchResults field, so getResults is meant to be read after
 * visitDocument returns.
 */
package com.adventnet.zoho.search.results;

import com.adventnet.zoho.search.category.resultobjects.Category;
import com.adventnet.zoho.search.category.resultobjects.CategoryPath;
import com.adventnet.zoho.search.category.resultobjects.CategoryResult;
import com.adventnet.zoho.search.category.resultobjects.FacetResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class SearchResultParser{
	
	Document document;
	private SearchResults searchResults = new SearchResults();
	
	public SearchResults getResults(){
		return searchResults;
	}

	public SearchResultParser(Document document) {
		super();
		this.document = document;
	}

	/**
	 * A null root or a root with any other tag returns without touching searchResults; a
	 * non-numeric attribute or count inside the tree propagates as a NumberFormatException.
	 */
	public void visitDocument() throws Exception{
		Element element = document.getDocumentElement();
		if(element != null && element.getTagName().equals("search_res")){
			visitElement_search_res(element);
		}
		if(element != null && element.getTagName().equals("response")){
			visitErrorElement_search_res(element);
		}
	}
	
	void visitElement_search_res(Element element) throws Exception{
	    NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            if(attr.getName().equals("time")){
            	searchResults.setTimeTaken(Long.parseLong(attr.getValue()));
            }
            if(attr.getName().equals("no_res")){
            	searchResults.setNoOfResults(Integer.parseInt(attr.getValue()));
            }
            if(attr.getName().equals("page_number")){
            	searchResults.setPageNumber(Integer.parseInt(attr.getValue()));
            }
        }	
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // The switch has no default, so comment, CDATA and processing-instruction children are
            // skipped just like whitespace text.
            switch (node.getNodeType()) {
            case Node.TEXT_NODE:
                break;
            case Node.ELEMENT_NODE:
            	Element nodeElement = (Element) node;
                if (nodeElement.getTagName().equals("res")) {
                    visitElement_res(nodeElement);
                }
                if (nodeElement.getTagName().equals("category-root")) {
                	visitElement_category(nodeElement);
                }
            }
        }
	}

    void visitErrorElement_search_res(Element element) throws Exception {
        // These defaults reach the exception unchanged when the error element has no "code" or
        // "message" child, e.g. SearchException(-1, "").
        int errorCode = -1;
        String errorMessage = "";

        //code & message are child elements of the first element child of the response element
        NodeList errorNodes = element.getChildNodes();
        Element errorElement = null;
        // The loop condition stops at the first element child, so whitespace text before it is
        // passed over and later siblings are ignored.
        for (int i = 0; errorElement == null && i < errorNodes.getLength(); i++) {
            if (errorNodes.item(i) instanceof Element) {
                errorElement = (Element) errorNodes.item(i);
            }
        }
        NodeList nodes = errorElement.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element nodeElement = (Element) node;

            if (nodeElement.getTagName().equals("code")) {
                NodeList childNodes = nodeElement.getChildNodes();
                // Only the first child node is read, so the code must be plain text with no
                // leading comment or CDATA node, otherwise the cast fails.
                Text errorCodeNode = (Text) childNodes.item(0);
                errorCode = Integer.parseInt(errorCodeNode.getData());
            }

            if (nodeElement.getTagName().equals("message")) {
                NodeList childNodes = nodeElement.getChildNodes();
                Text errorMsgNode = (Text) childNodes.item(0);
                errorMessage = errorMsgNode.getData();
            }
		}

        // Reached on every call, so an error response never returns normally to visitDocument or
        // its caller.
        throw new SearchException(errorCode , errorMessage);
    }
	
	void visitElement_res(Element element) throws Exception{
		ResultObject resultObj = new ResultObject(); 
	    NamedNodeMap attrs = element.getAttributes();
	    //prefer the "_zs_score" attribute over "score" when present
	    String scoreKey = "score";
	    if(element.hasAttribute("_zs_score")) {
	    	scoreKey = "_zs_score";
	    }
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            if(attr.getName().equals(scoreKey)){
            	resultObj.setScore(Float.parseFloat(attr.getValue()));
            }
        }
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
            case Node.TEXT_NODE:
                break;
            case Node.ELEMENT_NODE:  
                Element nodeElement = (Element) node;   
                if (nodeElement.getTagName().equals("field")){
                	visitElement_fld(nodeElement, resultObj);
                }
                if (nodeElement.getTagName().equals("summary")){
                	visitElement_summ(nodeElement, resultObj);
                }
                if (nodeElement.getTagName().equals("snippets")) {
                	visitElement_multiSnippet(nodeElement, resultObj);
                }
            }
        }	
        // The result is added only after all its children have been visited, so an exception in a
        // child leaves that result out.
        searchResults.addResult(resultObj);
	}
	
	void visitElement_category(Element element) {
		Category categoryObject = new Category();
		// The Category is attached before its children are parsed, so it is filled in place
		// through categoryObject.
		searchResults.setCategory(categoryObject);
		
		NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
            case Node.TEXT_NODE:
                break;
            case Node.ELEMENT_NODE:
            	Element nodeElement = (Element) node;
                if (nodeElement.getTagName().equals("category-path")) {
                	// DOM getAttribute gives an empty string, not null, for a missing attribute,
                	// so paths and categories without ids are still added.
                	String categoryId = nodeElement.getAttribute("category_id");
                	String displayName = nodeElement.getAttribute("display_name");
                	// Paths and categories are kept in the two lists in document order; other tags
                	// under category-root are ignored.
                	CategoryPath categoryPath = new CategoryPath(categoryId);
                	categoryPath.setDisplayName(displayName);
                	categoryObject.addCategoryPath(categoryPath);
                }else if (nodeElement.getTagName().equals("category")) {
                	String categoryId = nodeElement.getAttribute("category_id");
                	String displayName = nodeElement.getAttribute("display_name");
                	CategoryResult categoryResult = new CategoryResult(categoryId);
                	categoryResult.setDisplayName(displayName);
                	visitElement_facetResult(nodeElement, categoryResult);
                	categoryObject.addCategory(categoryResult);
                }
            }
        }
	}
	
	void visitElement_facetResult(Element element, CategoryResult categoryResult) {
		NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
            case Node.TEXT_NODE:
                break;
            case Node.ELEMENT_NODE:
            	// Every element child is treated as a facet whatever its tag name.
            	Element nodeElement = (Element) node;
            	String displayName = nodeElement.getAttribute("display_name");
            	String categoryId = nodeElement.getAttribute("category_id");
            	// A missing count attribute yields "" and Integer.valueOf throws
            	// NumberFormatException, aborting the whole parse.
            	int count = Integer.valueOf(nodeElement.getAttribute("count"));
            	FacetResult facetResult = new FacetResult(categoryId, count);
            	facetResult.setDisplayName(displayName);
            	categoryResult.addFacetResult(facetResult);
            }
        }
	}
	
	void visitElement_fld(Element element, ResultObject resultObj) throws Exception {
		// The name comes from the "name" attribute and must be present before any text child is
		// handled.
		String name = null;
		String value = null;
	    NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            if(attr.getName().equals("name")){
            	name  = attr.getValue();
            }
        }
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
            // Each text node is handled on its own, so text split into several nodes (around a
            // comment, for example) produces several addField calls with the pieces; CDATA
            // sections are a different node type and are skipped.
            case Node.TEXT_NODE:
            	value = ((Text)node).getData();
            	// An "index_type" field is not stored as a field but converted through
            	// SearchResObjMarshaller.getIndexNameInt and passed to setIndexType.
            	if(name.equals("index_type")) {
            		resultObj.setIndexType(SearchResObjMarshaller.getIndexNameInt(value));
            	}else {
            		resultObj.addField(name, value);
            	}
                break;
            }
        }
	}
	
	void visitElement_summ(Element element, ResultObject resultObj) throws Exception{
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
            case Node.TEXT_NODE:
            	String summ = ((Text)node).getData();
            	// The caller only passes "summary" elements, so this check holds on every call;
            	// with several text nodes setSummary is called once per node in order.
            	if(element.getTagName().equals("summary")){
            		resultObj.setSummary(summ);
            	}
                break;
            }
        }
	}

	void visitElement_multiSnippet(Element element, ResultObject resultObj) {
        NodeList nodes = element.getChildNodes();

		// The array is passed to setMultipleFieldSnippets even when empty, e.g. a "snippets"
		// element with no "snippet" children.
		JSONArray multiSnippets = new JSONArray();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {

                case Node.TEXT_NODE:
                    break;

                case Node.ELEMENT_NODE:
                    Element nodeElement = (Element) node;
				if (nodeElement.getTagName().equals("snippet")) {
					String field = nodeElement.getAttribute("field");
					// The snippet text is the first child only and must be a Text node; the JSON
					// key is "_zs_summary" rather than "value".
					String value = ((Text) nodeElement.getChildNodes().item(0)).getData();
					JSONObject snippetObj = new JSONObject();
					snippetObj.put("field", field);
					snippetObj.put("_zs_summary", value);
					multiSnippets.put(snippetObj);
                        }
                    break;
            }
        }
				resultObj.setMultipleFieldSnippets(multiSnippets);
    }
}
