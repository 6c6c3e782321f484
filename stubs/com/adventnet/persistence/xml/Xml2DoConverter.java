/*
 * Stand-in for the persistence framework's data-XML reader: each element under the root is a row of
 * the table it is named after, its attributes the column values, converted to the column types read
 * from MariaDB's information_schema. The JDK's DOM parser does the reading.
 */
package com.adventnet.persistence.xml;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

public class Xml2DoConverter {

	private Xml2DoConverter() {
	}

	public static DataObject transform(String xmlPath) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = factory.newDocumentBuilder().parse(new File(xmlPath)).getDocumentElement();
		DataObject dataObject = new WritableDataObject();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element element = (Element) children.item(i);
			String tableName = element.getTagName();
			TableDefinition definition = MetaDataUtil.getTableDefinitionByName(tableName);
			if (definition == null) {
				throw new IllegalArgumentException("Unknown table " + tableName + " in " + xmlPath);
			}
			Row row = new Row(tableName);
			NamedNodeMap attributes = element.getAttributes();
			for (int j = 0; j < attributes.getLength(); j++) {
				Node attribute = attributes.item(j);
				ColumnDefinition column = definition.getColumnDefinitionByName(attribute.getNodeName());
				if (column == null) {
					throw new IllegalArgumentException("Unknown column " + attribute.getNodeName() + " of table " + tableName + " in " + xmlPath);
				}
				row.set(column.getColumnName(), toValue(column, attribute.getNodeValue()));
			}
			dataObject.addRow(row);
		}
		return dataObject;
	}

	private static Object toValue(ColumnDefinition column, String text) {
		switch (column.getDataType()) {
			case "BIGINT":
			case "SERIAL":
				return Long.valueOf(text.trim());
			case "INTEGER":
			case "TINYINT":
				return Integer.valueOf(text.trim());
			case "BOOLEAN":
				return Boolean.valueOf(text.trim());
			case "DOUBLE":
				return Double.valueOf(text.trim());
			case "FLOAT":
				return Float.valueOf(text.trim());
			default:
				return text;
		}
	}
}
