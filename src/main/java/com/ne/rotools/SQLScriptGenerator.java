/*
 * Turns an XML configuration file into a SQL*Plus script that loads the file into the database and
 * runs an import. processConfigFile drives the flow: compressEncodeXMLfile gzips the whole input
 * in memory and Base64-encodes it, then addInitBlock, encloseChunkInBlocks and addEndBlock write
 * the script in that order to the stream opened by the constructor. The chunk blocks stage the
 * encoded text under the ident 'ConfigImportClob', and the end block reads it back, restores the
 * XML and calls the import procedure with the chosen mode. Each instance serves one run, since
 * both streams are closed afterwards.
 */
package com.ne.rotools;

import com.melnolin.encoding.Base64Codec;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class SQLScriptGenerator {

	/**
	 * Maximum number of encoded bytes placed in one chunk block's string literal.
	 */
	private static final int CHUNK_SIZE = 2000;

	private final String IMPORT_PROCEDURE = "SO_IMPORT_EXPORT.IMPORT_SYSTEM_OBJECT_XML_CLOB";

	private FileInputStream inputStreamXML = null;
	private FileOutputStream outputStreamSQL = null;
	/**
	 * Set by compressEncodeXMLfile and read by encloseChunkInBlocks, so compression must finish
	 * before any chunk is written.
	 */
	private byte[] compressedEncodedBytes;
	private String sourceXMLFileName;
	private String targetSQLFileName;
	private ImportMode importMode;

	/**
	 * Both files are opened here, so the target is created or truncated even if processing later
	 * fails; an open error is printed and leaves that stream null, which processConfigFile reports
	 * as false.
	 */
	public SQLScriptGenerator(String sourceXMLFileName,
							  String targetSQLFileName,
							  ImportMode importMode) {
		this.importMode = importMode;
		this.sourceXMLFileName = sourceXMLFileName;
		this.targetSQLFileName = targetSQLFileName;
		try {
			inputStreamXML = new FileInputStream(sourceXMLFileName);
			outputStreamSQL = new FileOutputStream(targetSQLFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean processConfigFile() {
		try {
			// Compression runs inside this check, only when the input opened; a read error makes
			// it return false, so nothing is written.
			if (inputStreamXML == null || !compressEncodeXMLfile() || outputStreamSQL == null){
				return false;
			}

			// The order is required: roles are set and the staging rows cleared first, then the
			// chunks are staged, then the end block reads them back.
			addInitBlock();

			encloseChunkInBlocks();

			addEndBlock();
			outputStreamSQL.flush();
			outputStreamSQL.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The finally block closes the output on the early return and on an IOException from a
			// writer as well.
			try {
				if (outputStreamSQL != null) {
					outputStreamSQL.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	//gzip-compresses the XML input and Base64-encodes the result
	public boolean compressEncodeXMLfile() {
		GZIPOutputStream zipStream = null;
		ByteArrayOutputStream byteArrayStream = null;
		try {
			byteArrayStream = new ByteArrayOutputStream();
			zipStream = new GZIPOutputStream(byteArrayStream);

			byte[] buffer = new byte[1024];
			int len;
			// read returns -1 at end of file, ending the loop; the whole compressed result stays
			// in memory.
			while ((len = inputStreamXML.read(buffer)) > 0) {
				zipStream.write(buffer, 0, len);
			}
			inputStreamXML.close();
			// Finishing the gzip stream writes its trailer, which has to happen before toByteArray
			// reads the buffer.
			zipStream.finish();
			zipStream.close();
			compressedEncodedBytes = Base64Codec.encodeIt(byteArrayStream.toByteArray());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// The input is closed on both success and error paths, so a second call reads a
				// closed stream and returns false.
				inputStreamXML.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	//add defines and initialization
	//must contain a call to SECURITY_CONTROLS.SET_CURRENT_ROLES
	private void addInitBlock() throws IOException {
		StringBuilder initBlock = new StringBuilder();
		// SET DEFINE OFF keeps SQL*Plus from treating an ampersand, such as one in the quoted file
		// name, as a substitution variable; SERVEROUTPUT ON shows the end block's DBMS_OUTPUT
		// messages.
		initBlock.append("SET DEFINE OFF;").append("\n");
		initBlock.append("SET SERVEROUTPUT ON;").append("\n");
		initBlock.append("BEGIN").append("\n");
		initBlock.append("\t").append("SECURITY_CONTROLS.SET_CURRENT_ROLES(ID_TABLE(ID_TYPE(SECURITY_CONTROLS.g_SUPER_USER_ROLE_ID)));").append("\n");
		initBlock.append("END;").append("\n");
		initBlock.append("/").append("\n").append("\n");
		// Removes rows under this ident before new text is staged, so the end block's SELECT sees
		// nothing from an earlier run.
		initBlock.append("DELETE CLOB_STAGING WHERE CLOB_IDENT ='ConfigImportClob';").append("\n").append("\n");

		outputStreamSQL.write(initBlock.toString().getBytes());
	}

	// for each chunk create a block
	private void encloseChunkInBlocks() throws IOException {
		int limit = CHUNK_SIZE;
		int startIndex = 0;
		// Example: 4500 encoded bytes give three blocks of 2000, 2000 and 500 bytes; limit shrinks
		// only for the final, shorter chunk.
		while (startIndex < compressedEncodedBytes.length) {

			if ((compressedEncodedBytes.length - startIndex) < limit) {
				limit = compressedEncodedBytes.length - startIndex;
			}

			StringBuilder chunkBlock = new StringBuilder();
			chunkBlock.append("DECLARE").append("\n");
			chunkBlock.append("\tv_CLOB_IDENT CONSTANT VARCHAR2(32) := 'ConfigImportClob';").append("\n");
			chunkBlock.append("\tv_CLOB CLOB;").append("\n");
			chunkBlock.append("BEGIN").append("\n");
			// The encoded bytes go between these quotes unescaped, so the literal depends on the
			// encoding producing no single quote.
			chunkBlock.append("\tv_CLOB := '");

			outputStreamSQL.write(chunkBlock.toString().getBytes());
			outputStreamSQL.write(compressedEncodedBytes, startIndex, limit);

			chunkBlock.setLength(0); //clean up
			chunkBlock.append("';").append("\n");
			chunkBlock.append("\tPARSE_UTIL.APPEND_TO_STAGING_CLOB(v_CLOB_IDENT, v_CLOB);").append("\n");
			chunkBlock.append("END;").append("\n");
			chunkBlock.append("/").append("\n").append("\n");

			outputStreamSQL.write(chunkBlock.toString().getBytes());

			chunkBlock = null; //cleanup

			startIndex += limit;
		}
	}

	// add exec call to configuration clob
	private void addEndBlock() throws IOException {
		StringBuilder endBlock = new StringBuilder();
		endBlock.append("DECLARE").append("\n");
		endBlock.append("\t").append("v_CLOB_IDENT CONSTANT VARCHAR2(32) := 'ConfigImportClob';").append("\n");
		endBlock.append("\t").append("v_COMPRESSED_ENCODED_CLOB CLOB;").append("\n");
		endBlock.append("\t").append("v_BLOB BLOB;").append("\n");
		endBlock.append("\t").append("v_CLOB CLOB;").append("\n");
		endBlock.append("\t").append("v_DEST_OFFSET INTEGER := 1;").append("\n");
		endBlock.append("\t").append("v_SRC_OFFSET INTEGER := 1;").append("\n");
		endBlock.append("\t").append("v_LANG_CONTEXT NUMBER := DBMS_LOB.DEFAULT_LANG_CTX;").append("\n");
		endBlock.append("\t").append("v_WARNING INTEGER;").append("\n");
		endBlock.append("\t").append("v_MESSAGE VARCHAR2(4000);").append("\n");
		endBlock.append("\t").append("v_PROCESS_ID VARCHAR2(32);").append("\n");
		endBlock.append("\t").append("v_PROCESS_STATUS NUMBER(9);").append("\n");
		endBlock.append("BEGIN").append("\n");
		// The ident must match the one used in the init and chunk blocks, or this SELECT finds no
		// staged text.
		endBlock.append("\t").append("SELECT CLOB_VAL INTO v_COMPRESSED_ENCODED_CLOB").append("\n");
		endBlock.append("\t").append("FROM CLOB_STAGING").append("\n");
		endBlock.append("\t").append("WHERE CLOB_IDENT = v_CLOB_IDENT;").append("\n");
		endBlock.append("\n");
		// Decoding is applied before uncompressing, the reverse of compressEncodeXMLfile, which
		// compresses before encoding.
		endBlock.append("\t").append("v_BLOB := UTL_COMPRESS.LZ_UNCOMPRESS(CD.BASE64DECODE(v_COMPRESSED_ENCODED_CLOB));").append("\n");
		endBlock.append("\n");
		endBlock.append("\t").append("DBMS_LOB.CREATETEMPORARY(v_CLOB, TRUE);").append("\n");
		endBlock.append("\t").append("DBMS_LOB.OPEN(v_CLOB, DBMS_LOB.LOB_READWRITE);").append("\n");
		endBlock.append("\n");
		endBlock.append("\t").append("DBMS_LOB.CONVERTTOCLOB(v_CLOB,").append("\n");
		endBlock.append("\t\t").append("v_BLOB,").append("\n");
		endBlock.append("\t\t").append("DBMS_LOB.GETLENGTH(v_BLOB),").append("\n");
		endBlock.append("\t\t").append("v_DEST_OFFSET,").append("\n");
		endBlock.append("\t\t").append("v_SRC_OFFSET, \n");
		endBlock.append("\t\t").append("1, \n");
		endBlock.append("\t\t").append("v_LANG_CONTEXT, \n");
		endBlock.append("\t\t").append("v_WARNING);").append("\n");
		endBlock.append("\n");
		// A conversion warning is only printed; the import below still runs.
		endBlock.append("\t").append("IF v_WARNING <> DBMS_LOB.NO_WARNING THEN").append("\n");
		endBlock.append("\t\t").append("DBMS_OUTPUT.PUT_LINE('Warning converting BLOB of XML to CLOB: ' ||").append("\n");
		endBlock.append("\t\t\t")
				.append("CASE WHEN v_WARNING = DBMS_LOB.WARN_INCONVERTIBLE_CHAR THEN")
				.append("\n");
		endBlock
				.append("\t\t\t\t\t")
				.append("'source contained character that could not be properly converted'")
				.append("\n");
		endBlock.append("\t\t\t").append("ELSE").append("\n");
		endBlock
				.append("\t\t\t\t\t")
				.append("'unknown warning \u2013 ' || v_WARNING")
				.append("\n");
		endBlock.append("\t\t\t").append("END);").append("\n");
		endBlock.append("\t").append("END IF;").append("\n");
		endBlock.append("\n");
		endBlock.append("\t").append("DBMS_LOB.CLOSE(v_CLOB);").append("\n");
		endBlock.append("\n");
		// Single quotes in the file name are doubled for the PL/SQL literal, e.g. a'b.xml becomes
		// a''b.xml, while the mode constant is written bare as an identifier.
		endBlock.append("\t").append(IMPORT_PROCEDURE)
				.append("(v_CLOB, '")
				.append(getSourceXMLFileName().replaceAll("'", "''"))
				.append("', ").append(getImportMode().getModeDBConstants())
				.append(",v_PROCESS_STATUS ,v_PROCESS_ID , v_MESSAGE")
				.append(");").append("\n");
		endBlock
				.append("\t")
				.append("DBMS_OUTPUT.PUT_LINE(v_MESSAGE);").append("\n");
		// Any error inside the block is caught and printed, so the block ends normally and the
		// following COMMIT still runs.
		endBlock.append("EXCEPTION").append("\n");
		endBlock.append("WHEN OTHERS THEN").append("\n");
		endBlock.append("   DBMS_OUTPUT.PUT_LINE('Exception during the system configurtaion import: ' || SQLERRM);").append("\n");
		endBlock.append("END;").append("\n");
		endBlock.append("/").append("\n");
		endBlock.append("COMMIT;").append("\n");
		endBlock.append("SET DEFINE ON;").append("\n");
		endBlock.append("SET SERVEROUTPUT OFF;");

		outputStreamSQL.write(endBlock.toString().getBytes());
	}

	public String getSourceXMLFileName() {
		return sourceXMLFileName;
	}

	public String getTargetSQLFileName() {
		return targetSQLFileName;
	}

	public ImportMode getImportMode() {
		return importMode;
	}
}
