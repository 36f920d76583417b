package com.melnolin.ro.oracleStoredProcs;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class contains a set of utility functions  which enable
 * doing cursor/resultset introspection.
 */
public class CursorIntrospection {

    // only static methods - no creation/instantiation
    private CursorIntrospection() {}

    static public int getColumnCount(ResultSet selectedRows) throws SQLException {
        return selectedRows.getMetaData().getColumnCount();
    }

    static public int getColumnType(ResultSet selectedRows, int columnNumber) throws SQLException {
        return selectedRows.getMetaData().getColumnType(columnNumber);
    }

    static public String getColumnName(ResultSet selectedRows, int columnNumber) throws SQLException {
        return selectedRows.getMetaData().getColumnName(columnNumber);
    }

}
