/*
 * Checks that SQLScriptGenerator writes an Oracle script that carries an XML file gzipped and
 * Base64-encoded, split into quoted string chunks of at most 2000 characters. The script must
 * reassemble into the original XML and quote the file path for SQL. The tests also show that
 * generators created together keep their own files, and that a missing input or an unwritable
 * output is reported as false rather than thrown.
 */
package com.ne.rotools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnolin.encoding.Base64Codec;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SQLScriptGeneratorTest {

	@TempDir
	Path dir;

	@Test
	void scriptCarriesTheGzippedXmlInChunks() throws Exception {
		StringBuilder xml = new StringBuilder("<config>");
		// A fixed seed keeps the XML the same on every run, while the random digits compress
		// poorly, so the encoded text needs more than one chunk.
		Random random = new Random(1);
		for (int i = 0; i < 500; i++) {
			xml.append("<item id=\"").append(random.nextLong()).append("\"/>");
		}
		xml.append("</config>");
		// The apostrophe in the file name tests the SQL quoting checked at the end of this test.
		Path xmlFile = dir.resolve("system's config.xml");
		Files.writeString(xmlFile, xml);
		Path sqlFile = dir.resolve("import.sql");

		assertTrue(new SQLScriptGenerator(xmlFile.toString(), sqlFile.toString(), ImportMode.VIEW_DIFFERENCES)
				.processConfigFile());

		String sql = new String(Files.readAllBytes(sqlFile));
		assertTrue(sql.startsWith("SET DEFINE OFF;"));
		assertTrue(sql.contains("SECURITY_CONTROLS.SET_CURRENT_ROLES"));
		assertTrue(sql.contains("DELETE CLOB_STAGING WHERE CLOB_IDENT ='ConfigImportClob';"));
		// The pattern stops at the first quote, which works because Base64 text never contains
		// one.
		Matcher chunk = Pattern.compile("v_CLOB := '([^']*)';").matcher(sql);
		StringBuilder encoded = new StringBuilder();
		int chunks = 0;
		while (chunk.find()) {
			assertTrue(chunk.group(1).length() <= 2000);
			encoded.append(chunk.group(1));
			chunks++;
		}
		assertTrue(chunks > 1);
		// Only the concatenation of all chunks forms a valid Base64 string, whose gzip stream
		// holds the original XML.
		byte[] gzipped = Base64Codec.decodeIt(encoded.toString().getBytes());
		assertEquals(xml.toString(), new String(new GZIPInputStream(new ByteArrayInputStream(gzipped)).readAllBytes()));
		// VIEW_DIFFERENCES must appear as c_IMODE_DIFF, and each quote in the path must be doubled
		// inside the SQL literal.
		assertTrue(sql.contains("SO_IMPORT_EXPORT.IMPORT_SYSTEM_OBJECT_XML_CLOB(v_CLOB, '"
				+ xmlFile.toString().replace("'", "''") + "', SO_IMPORT_EXPORT.c_IMODE_DIFF,"));
	}

	@Test
	void generatorsCreatedTogetherKeepTheirOwnFiles() throws Exception {
		Path first = dir.resolve("first.xml");
		Path second = dir.resolve("second.xml");
		Files.writeString(first, "<config><first/></config>");
		Files.writeString(second, "<config><second/></config>");
		// Both generators are built before either runs, so shared state between instances would
		// show up as mixed output.
		SQLScriptGenerator firstGenerator = new SQLScriptGenerator(first.toString(), dir.resolve("first.sql").toString(), ImportMode.DEFAULT);
		SQLScriptGenerator secondGenerator = new SQLScriptGenerator(second.toString(), dir.resolve("second.sql").toString(), ImportMode.DEFAULT);

		assertTrue(firstGenerator.processConfigFile());
		assertTrue(secondGenerator.processConfigFile());
		assertTrue(new SQLScriptGenerator(first.toString(), dir.resolve("alone.sql").toString(), ImportMode.DEFAULT).processConfigFile());
		// The script of the first generator must match the one from a generator run alone on the
		// same input.
		assertEquals(Files.readString(dir.resolve("alone.sql")), Files.readString(dir.resolve("first.sql")));
	}

	@Test
	void missingXmlOrUnwritableTargetIsAFailure() throws Exception {
		Path xmlFile = dir.resolve("config.xml");
		Files.writeString(xmlFile, "<config/>");

		// A missing XML file and an output path inside a nonexistent directory each make
		// processConfigFile return false.
		assertFalse(new SQLScriptGenerator(dir.resolve("missing.xml").toString(), dir.resolve("a.sql").toString(), ImportMode.DEFAULT)
				.processConfigFile());
		assertFalse(new SQLScriptGenerator(xmlFile.toString(), dir.resolve("no/such/dir/a.sql").toString(), ImportMode.DEFAULT)
				.processConfigFile());
	}
}
