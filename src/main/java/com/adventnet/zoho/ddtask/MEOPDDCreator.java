/*
 * Command-line step that copies selected table definitions from a main DD XML into an on-premise
 * DD XML. It reads table names one per line from the first argument's file. It looks each name up
 * by the name attribute of table elements in the second argument's document. Each match is
 * imported into the third argument's document, its CTEXT column data types are changed to SCHAR,
 * and it is appended to the root. The on-premise file is then overwritten in place and keeps its
 * doctype system id. Errors are logged and swallowed, so main returns normally even when nothing
 * was written.
 */
package com.adventnet.zoho.ddtask;

import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MEOPDDCreator {
    private static final Logger LOGGER = Logger.getLogger(MEOPDDCreator.class.getName());
    public static void main(String[] args) throws Exception {
        try {
            String tableDoc = args[0];
            String mainDD = args[1];
            String onpremiseDD = args[2];

            // Each line is used verbatim, without trimming: a name with trailing spaces matches no
            // table. An empty line matches a table that lacks a name attribute, because
            // getAttribute returns an empty string for a missing attribute.
            List<String> tableNames = readTableNames(tableDoc);


            DocumentBuilder dBuilder = SecurityUtil.getDocumentBuilder();
            // The resolver returns an empty stream for every external entity, so the DTD named in
            // the doctype is never fetched and parsing does not depend on it being reachable.
            dBuilder.setEntityResolver(new DummyEntityResolver());

            Document maindoc = dBuilder.parse(new File(mainDD));
            maindoc.getDocumentElement().normalize();
            Document onpremiseDoc = dBuilder.parse(new File(onpremiseDD));
            onpremiseDoc.getDocumentElement().normalize();
            Element rootElement = onpremiseDoc.getDocumentElement();

            // Names not found in the main document are skipped silently; a name listed twice is
            // appended twice.
            for (String tableName : tableNames) {
                Node node = getNodeByTableName(maindoc, tableName);
                if (node != null) {
                    // A deep import copies the whole table subtree into the target document, and
                    // only that copy is edited below, so the main document is unchanged.
                    Node importedNode = onpremiseDoc.importNode(node, true);
                    updateDataType(importedNode);
                    rootElement.appendChild(importedNode);
                    // A newline text node after each table keeps one table per line, since
                    // indenting is turned off below.
                    rootElement.appendChild((onpremiseDoc.createTextNode("\n")));
                }
            }
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // The on-premise file must carry a doctype; its system id is written back so the
            // output still names the same DTD.
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,onpremiseDoc.getDoctype().getSystemId());
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            onpremiseDoc.setXmlStandalone(true);
            DOMSource source = new DOMSource(onpremiseDoc);
            // The output goes back to the path it was read from, so a second run with the same
            // table list appends the tables again.
            StreamResult result = new StreamResult(new File(onpremiseDD));
            transformer.transform(source, result);

            LOGGER.log(Level.INFO,"DD created for Onpremise");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception while creating dd for onpremise", e);
        }
    }

    public static List<String> readTableNames(String filePath) throws Exception {
        // Reads as UTF-8 and returns every line, empty ones included.
        return Files.readAllLines(Paths.get(filePath));
    }

    private static Node getNodeByTableName(Document doc, String tableName) {
        // The first table element in document order whose name equals tableName is returned; later
        // tables with the same name are never reached.
        NodeList nodeList = doc.getElementsByTagName("table");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            Element element = (Element) node;
            if (element.getAttribute("name").equals(tableName)) {
                return node;
            }
        }
        return null;
    }

    private static void updateDataType(Node node) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element tableElement = (Element) node;
            // The search runs at any depth under the table, so column elements nested further down
            // are processed too.
            NodeList columnNodes = tableElement.getElementsByTagName("column");
            for (int i = 0; i < columnNodes.getLength(); i++) {
                Element columnElement = (Element) columnNodes.item(i);
                NodeList dataTypeNodes = columnElement.getElementsByTagName("data-type");
                if (dataTypeNodes.getLength() > 0) {
                    // Only the first data-type element per column is checked, and only the exact
                    // text CTEXT, with no surrounding whitespace, is replaced.
                    Element dataTypeElement = (Element) dataTypeNodes.item(0);
                    if (dataTypeElement.getTextContent().equals("CTEXT")) {
                        dataTypeElement.setTextContent("SCHAR");
                    }
                }
            }
        }
    }

    /**
     * Returns an empty InputSource for every publicId and systemId.
     */
    public static class DummyEntityResolver implements EntityResolver {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
            return new InputSource(new StringReader(""));
        }
    }

}
