/*
 * Three string helpers for SQL text: one backslash-escapes special chars inside a quoted value,
 * and two delete every char outside a small allowed set; each returns null for null.
 */
package com.alibaba.security.sql;

/**
 * Escapes SQL string values and trims SQL names.
 */
public class SqlFilter {

    /**
     * Index i here pairs with index i of ESCAPE_LETTERS, so both strings must keep the same length
     * and order; ' gives \' and a newline gives \n.
     */
    private static final String SPECIAL_CHARS = "\0\n\r\\'\"\032";

    private static final String ESCAPE_LETTERS = "0nr\\'\"Z";

    /**
     * Escapes a value for a quoted MySQL string, as mysql_real_escape_string does.
     */
    public String mysqlRealEscapeString(String sql) {
        if (sql == null) {
            return null;
        }
        final StringBuilder out = new StringBuilder(sql.length() + 16);
        for (int i = 0; i < sql.length(); i++) {
            final int special = SPECIAL_CHARS.indexOf(sql.charAt(i));
            if (special < 0) {
                out.append(sql.charAt(i));
            } else {
                out.append('\\').append(ESCAPE_LETTERS.charAt(special));
            }
        }
        return out.toString();
    }

    /**
     * Keeps only what a table or column name holds: letters, digits, _ and .
     */
    public String trimSql(String sql) {
        // For example "users; drop" gives "usersdrop", because ; and the space are removed.
        return sql == null ? null : sql.replaceAll("[^A-Za-z0-9_.]", "");
    }

    /**
     * Keeps what an ORDER BY list holds: what trimSql keeps, commas and spaces.
     */
    public String trimSql4OrderBy(String sql) {
        return sql == null ? null : sql.replaceAll("[^A-Za-z0-9_., ]", "");
    }
}
