/*
 * Checks SecurityUtil's path, SQL, shell-command and data-masking helpers against fixed expected
 * strings.
 */
package com.alibaba.security;

import com.alibaba.security.mask.DataType;
import com.alibaba.security.mask.Scenario;
import com.alibaba.security.mask.exception.CompleteTextNotAllowedException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FilterTest {

    @Test
    public void pathFilter() {
        // Leading ".." segments, extra dots and doubled slashes are dropped, not resolved, leaving
        // a relative path.
        assertEquals("etc/passwd", SecurityUtil.pathFilter("../../etc/passwd"));
        assertEquals("x", SecurityUtil.pathFilter("....//x"));
        // A NUL and backslash-dot runs are removed outright, leaving just "a/".
        assertEquals("a/", SecurityUtil.pathFilter("a/\0..\\...."));
    }

    @Test
    public void escapeSql() {
        // Quote, newline, double quote, backslash, NUL and Ctrl-Z each get a MySQL backslash
        // escape, \0 and \Z for the last two.
        assertEquals("O\\'Reilly\\n\\\"\\\\\\0\\Z", SecurityUtil.escapeSql("O'Reilly\n\"\\\0\032"));
    }

    @Test
    public void trimSql() {
        // trimSql strips spaces and semicolons; the ORDER BY variant keeps spaces and commas but
        // drops ";--".
        assertEquals("usersdroptablex", SecurityUtil.trimSql("users; drop table x"));
        assertEquals("name desc, id", SecurityUtil.trimSql4OrderBy("name desc, id;--"));
    }

    @Test
    public void escapeShellArg() {
        // Close the quote, add an escaped quote, reopen: the usual single-quote idiom.
        assertEquals("'it'\\''s'", SecurityUtil.escapeShellArg("it's"));
    }

    @Test
    public void escapeShellCmdAndGetSafeCommandLine() {
        // escapeShellCmd backslash-escapes ; | $ ( ), while getSafeCommandLine deletes them.
        assertEquals("ls\\; rm -rf /\\|\\$\\(id\\)", SecurityUtil.escapeShellCmd("ls; rm -rf /|$(id)"));
        assertEquals("ls rm -rf /id", SecurityUtil.getSafeCommandLine("ls; rm -rf /|$(id)"));
    }

    @Test
    public void maskData() {
        // An 11-digit mobile keeps its first three and last four digits; an email keeps one
        // leading character.
        assertEquals("138****5678", SecurityUtil.maskData(DataType.MOBILE, Scenario.LOG, "13812345678"));
        assertEquals("a****@example.com", SecurityUtil.maskData(DataType.EMAIL, Scenario.LOG, "alice@example.com"));
        // Input too short to mask partly comes back as one star per character.
        assertEquals("***", SecurityUtil.maskData(DataType.MOBILE, Scenario.LOG, "138"));
    }

    /**
     * DISPLAY shows the number in full; LOG must throw, which ends the test.
     */
    @Test(expected = CompleteTextNotAllowedException.class)
    public void showCompleteText() throws CompleteTextNotAllowedException {
        assertEquals("13812345678", SecurityUtil.showCompleteText(DataType.MOBILE, Scenario.DISPLAY, "13812345678"));
        SecurityUtil.showCompleteText(DataType.MOBILE, Scenario.LOG, "13812345678");
    }
}
