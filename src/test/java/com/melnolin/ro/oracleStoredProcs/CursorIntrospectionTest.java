/*
 * Checks that CursorIntrospection reports the column count, the JDBC type codes and the column
 * names of a ResultSet, with column indexes starting at 1.
 */
package com.melnolin.ro.oracleStoredProcs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.Test;

class CursorIntrospectionTest {

  @Test
  void describesTheColumnsOfACursor() throws Exception {
    // an in-memory H2 table stands in for an Oracle cursor
    try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:");
         Statement st = conn.createStatement()) {
      st.execute("CREATE TABLE MAILS (ID INTEGER, SENDER VARCHAR(64), SENT DATE)");
      // The table is empty, but the result set still carries column metadata, which is all the
      // introspection needs.
      ResultSet rows = st.executeQuery("SELECT * FROM MAILS");
      assertEquals(3, CursorIntrospection.getColumnCount(rows));
      assertEquals(Types.INTEGER, CursorIntrospection.getColumnType(rows, 1));
      assertEquals(Types.VARCHAR, CursorIntrospection.getColumnType(rows, 2));
      assertEquals("SENT", CursorIntrospection.getColumnName(rows, 3));
    }
  }
}
