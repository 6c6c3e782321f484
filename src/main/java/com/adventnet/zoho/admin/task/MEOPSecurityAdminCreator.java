/*
 * Command-line step that builds an on-premise security XML from a source security XML. It parses
 * the file named by the first argument, rewrites every urls and url element in memory, and writes
 * the result to the path in the second argument. The target file and its missing parent
 * directories are created first, then the transform overwrites the file in full. Parse and write
 * failures are logged at SEVERE and rethrown, so the failure reaches the caller of main.
 */
package com.adventnet.zoho.admin.task;

import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MEOPSecurityAdminCreator {
    private static final Logger LOGGER = Logger.getLogger(MEOPSecurityAdminCreator.class.getName());

    public static void main(String[] args) throws Exception {
        // Both paths are required; with fewer than two arguments an ArrayIndexOutOfBoundsException
        // is thrown before any file is touched.
        String sasSecurityXMLPath = args[0];
        String opSecurityXMLPath = args[1];

        // File creation sits outside the try, so an IOException here propagates without the SEVERE
        // log entry.
        File opSecurityXMLFile = new File(opSecurityXMLPath);
        if (!opSecurityXMLFile.exists()) {
            if (opSecurityXMLFile.getParentFile() != null && !opSecurityXMLFile.getParentFile().exists()) {
                opSecurityXMLFile.getParentFile().mkdirs();
            }
            opSecurityXMLFile.createNewFile();
        }
        try {
            DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
            Document document = builder.parse(new File(sasSecurityXMLPath));

            // Modify the document
            NodeList urlsNodes = document.getElementsByTagName("urls");
            // getElementsByTagName matches at any depth, so nested urls elements are rewritten
            // too; each one gets prefix /search, which replaces any existing prefix, and loses
            // trusted and internal.
            for (int i = 0; i < urlsNodes.getLength(); i++) {
                Element urlsElement = (Element) urlsNodes.item(i);
                urlsElement.setAttribute("prefix", "/search");
                if (urlsElement.hasAttribute("trusted")) {
                    urlsElement.removeAttribute("trusted");
                }
                if (urlsElement.hasAttribute("internal")) {
                    urlsElement.removeAttribute("internal");
                }
            }
            // Only these three attributes are stripped from each url element; all its other
            // attributes and children are kept as they are.
            NodeList urlNodes = document.getElementsByTagName("url");
            for (int i = 0; i < urlNodes.getLength(); i++) {
                Element urlElement = (Element) urlNodes.item(i);
                if (urlElement.hasAttribute("trusted")) {
                    urlElement.removeAttribute("trusted");
                }
                if (urlElement.hasAttribute("internalortrusted")) {
                    urlElement.removeAttribute("internalortrusted");
                }
                if (urlElement.hasAttribute("reauth-time")) {
                    urlElement.removeAttribute("reauth-time");
                }
            }

            // Save the modified document

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // No output properties are set, so the serialized file uses the transformer's default
            // formatting.
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(document);
            StreamResult result = new StreamResult(new File(opSecurityXMLPath));
            transformer.transform(source, result);

            LOGGER.log(Level.INFO, "security-search-admin-web.xml created for Onpremise");
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while creating security-search-admin-web.xml for Onpremise", e);
            // Rethrowing after the log lets the exception escape main rather than being swallowed.
            throw e;
        }
    }

}
