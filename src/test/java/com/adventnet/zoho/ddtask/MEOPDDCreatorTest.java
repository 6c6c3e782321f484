/*
 * Writes a table list and two dictionaries to a temporary directory and runs the data dictionary
 * tool's main method on them. It then reads back the on-premises dictionary, which the tool
 * rewrites in place.
 */
package com.adventnet.zoho.ddtask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command-line tool copies the listed tables of the main data dictionary into the on-premises
 * one, CTEXT columns as SCHAR, and keeps the on-premises DOCTYPE.
 */
public class MEOPDDCreatorTest {

	/**
	 * Both dictionaries start with this declaration, and the rewritten file must still contain it.
	 */
	private static final String DOCTYPE = "<!DOCTYPE data-dictionary SYSTEM \"data-dictionary.dtd\">";

	@Test
	public void copiesListedTablesWithShortText(@TempDir Path dir) throws Exception {
		// One listed name exists in the main dictionary and one does not. The missing one adds
		// nothing, and the unlisted APIKey table is not copied either.
		Path tables = Files.writeString(dir.resolve("tables.txt"), "SGConfiguration\nNoSuchTable\n");
		Path mainDD = Files.writeString(dir.resolve("main-dd.xml"), DOCTYPE + "<data-dictionary>"
				+ "<table name=\"APIKey\"><columns><column name=\"APIKEY\"><data-type>CHAR</data-type></column></columns></table>"
				+ "<table name=\"SGConfiguration\"><columns><column name=\"PROP_VAL\"><data-type>CTEXT</data-type></column></columns></table>"
				+ "</data-dictionary>");
		Path onPremDD = Files.writeString(dir.resolve("onprem-dd.xml"), DOCTYPE + "<data-dictionary></data-dictionary>");

		MEOPDDCreator.main(new String[]{tables.toString(), mainDD.toString(), onPremDD.toString()});

		String written = Files.readString(onPremDD);
		assertTrue(written.contains(DOCTYPE), written);
		// The copied table is followed by a line break before the closing tag.
		assertEquals("<data-dictionary><table name=\"SGConfiguration\"><columns><column name=\"PROP_VAL\"><data-type>SCHAR</data-type></column></columns></table>\n</data-dictionary>",
				written.substring(written.indexOf("<data-dictionary>")));
	}
}
