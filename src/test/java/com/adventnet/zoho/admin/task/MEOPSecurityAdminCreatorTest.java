/*
 * Runs the security file tool's main method on a one-entry source file written to a temporary
 * directory, then compares the file it writes with the expected XML.
 */
package com.adventnet.zoho.admin.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command-line tool writes the on-premises security file: every urls prefix becomes /search and
 * the trusted, internal and reauth attributes go.
 */
public class MEOPSecurityAdminCreatorTest {

	@Test
	public void rewritesPrefixesAndDropsTrustAttributes(@TempDir Path dir) throws Exception {
		Path source = dir.resolve("security-admin.xml");
		Files.writeString(source, "<security><urls prefix=\"/admin\" trusted=\"true\" internal=\"true\">"
				+ "<url path=\"/adminOperations\" method=\"post\" trusted=\"true\" internalortrusted=\"true\" reauth-time=\"10\"/>"
				+ "</urls></security>");
		// The out directory does not exist yet, so the test passes only if the tool creates it.
		Path out = dir.resolve("out/security-search-admin-web.xml");

		MEOPSecurityAdminCreator.main(new String[]{source.toString(), out.toString()});

		String written = Files.readString(out);
		// The comparison starts at <security>, so anything written before it is ignored; in the
		// expected output method comes before path, unlike in the source.
		assertEquals("<security><urls prefix=\"/search\"><url method=\"post\" path=\"/adminOperations\"/></urls></security>",
				written.substring(written.indexOf("<security>")));
	}
}
