/*
 * Checks four helper classes through their static calls: zipping a folder, counting calendar days
 * between date strings, rounding floats and testing digits, and the e-mail and password input
 * rules. Each test builds its own input. Only the zip test touches the disk, through a JUnit
 * temporary folder.
 */
package com.midadex.videoslide.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UtilRulesTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so files from one test
     * never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipKeepsFolderFilesAndSkipsItself() throws Exception {
        // The archive is written inside the folder being zipped, so the test also shows that zip
        // leaves its own output out; otherwise there would be three entries, not two.
        File dir = tmp.newFolder("log");
        write(new File(dir, "crashInfo.txt"), "crash");
        new File(dir, "sub").mkdir();
        write(new File(dir, "sub/pre_clip.mp4"), "video");
        File zip = new File(dir, "log.zip");
        ZipUtil.zip(dir.getPath(), zip.getPath());

        // Each entry's full text, keyed by its name; the names are relative to the zipped folder,
        // and the subfolder is kept as a slash-separated prefix.
        Map<String, String> entries = new HashMap<String, String>();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        ZipEntry e;
        while ((e = in.getNextEntry()) != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[256];
            int n;
            // In a ZipInputStream, read returns -1 at the end of the current entry, so this inner
            // loop stops once per entry and getNextEntry moves on.
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
            }
            entries.put(e.getName(), out.toString("UTF-8"));
        }
        in.close();
        // Only the two files count: the "sub" directory and log.zip give no entry.
        assertEquals(2, entries.size());
        assertEquals("crash", entries.get("crashInfo.txt"));
        assertEquals("video", entries.get("sub/pre_clip.mp4"));
    }

    @Test
    public void daysBetweenCountsCalendarDays() {
        // 2016 is a leap year, so Jan 31 to Mar 1 is 1 day to Feb 1 plus 29 days of February,
        // which makes 30; an empty start date gives -1 instead of an exception.
        assertEquals(1, TimeUtil.daysBetween("2016-01-25", "2016-01-26", "yyyy-MM-dd"));
        assertEquals(30, TimeUtil.daysBetween("2016-01-31", "2016-03-01", "yyyy-MM-dd"));
        assertEquals(-1, TimeUtil.daysBetween("", "2016-01-26", "yyyy-MM-dd"));
    }

    @Test
    public void roundUsesTheGivenMode() {
        // The mode is a plain int; the expected values show that mode 0 takes 1.231 up to 1.24 and
        // mode 4 takes 1.234 down to 1.23.
        assertEquals(1.24f, MathUtil.round(1.231f, 2, 0), 0f);
        assertEquals(1.23f, MathUtil.round(1.234f, 2, 4), 0f);
        // 0.04f * 3 is not exactly 0.12 in float arithmetic; the delta of 0 requires round to
        // return exactly the float of the literal 0.12f.
        assertEquals(0.12f, MathUtil.round(0.04f * 3, 2, 4), 0f);
        assertTrue(MathUtil.isNumeric("1234"));
        assertFalse(MathUtil.isNumeric("12a"));
        // A null input gives false rather than an exception.
        assertFalse(MathUtil.isNumeric(null));
    }

    @Test
    public void accountInputRules() {
        // The two false cases show an address needs both an @ and a dot after it.
        assertTrue(ValidateUtil.isEmail("user@mail.example"));
        assertFalse(ValidateUtil.isEmail("user@mail"));
        assertFalse(ValidateUtil.isEmail("user.mail.example"));
        assertTrue(ValidateUtil.isValidPasswordChars("abc123"));
        assertFalse(ValidateUtil.isValidPasswordChars("abc 123"));
    }

    /**
     * Writes the text as UTF-8, matching the UTF-8 decoding used when the zip entries are read
     * back.
     */
    private static void write(File f, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
