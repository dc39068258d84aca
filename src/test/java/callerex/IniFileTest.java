/*
 * Round-trips typed values through IniFile.SaveFile and LoadFile in a temporary folder, checks how
 * a hand-written file is parsed, and checks the in-memory deletes.
 */
package callerex;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IniFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Loads into a fresh IniFile so that nothing carries over from the writer, and fails the test
     * if LoadFile returns false.
     */
    private IniFile load(File f) {
        IniFile ini = new IniFile();
        ini.FileName = f.getPath();
        assertTrue(ini.LoadFile());
        return ini;
    }

    //型付きの値、URLエンコード、値の中の '=' や [ ] が保存と読み込みで元に戻る
    @Test
    public void saveAndLoadKeepTypedAndEncodedValues() throws Exception {
        File f = tmp.newFile("a.ini");
        IniFile ini = new IniFile();
        ini.FileName = f.getPath();
        ini.WriteData("A", "long", 1234567890123L, false);
        ini.WriteData("A", "double", 0.25, false);
        ini.WriteData("A", "bool", true, false);
        // The value contains '=', so the loader must split each line at the first '=' only.
        ini.WriteData("A", "eq", "x=y", false);
        // Brackets inside a value must not be taken for a section header.
        ini.WriteData("A", "br", "d" + File.separator + "[x]" + File.separator + "y.kvf", false);
        // The last argument turns on encoding, and the same flag has to be passed when reading, as
        // the asserts below show.
        ini.WriteData("B", "name", "日本語 a&b=c", true);
        assertTrue(ini.SaveFile());

        IniFile loaded = load(f);
        assertEquals(2, loaded.getSectionCount());
        assertEquals(1234567890123L, loaded.ReadData("A", "long", 0L, false));
        assertEquals(0.25, loaded.ReadData("A", "double", 0.0, false), 0);
        // A value stored as a double can be read back through the float overload.
        assertEquals(0.25f, loaded.ReadData("A", "double", 0f, false), 0);
        assertTrue(loaded.ReadData("A", "bool", false, false));
        assertEquals("x=y", loaded.ReadData("A", "eq", "", false));
        assertEquals("d" + File.separator + "[x]" + File.separator + "y.kvf", loaded.ReadData("A", "br", "", false));
        assertEquals("日本語 a&b=c", loaded.ReadData("B", "name", "", true));
        // Read without decoding, the stored text is the encoded form, which lacks the original
        // characters.
        assertFalse(loaded.ReadData("B", "name", "", false).contains("日本語"));
        //無いキー・無いセクションは代替値
        assertEquals(7, loaded.ReadData("A", "missing", 7, false));
        assertEquals("d", loaded.ReadData("C", "x", "d", false));
    }

    //コメント行は読み飛ばし、数値でない値は NumberFormatException、無いファイルは false
    @Test
    public void loadSkipsCommentsAndRejectsBadNumbers() throws Exception {
        File f = tmp.newFile("b.ini");
        FileOutputStream out = new FileOutputStream(f);
        // The ';k = 1' line is a comment, so k reads as 2; the spaces around '=' are not part of
        // the key or the value.
        out.write("; comment\n[S]\n;k = 1\nk = 2\nn = abc\n".getBytes("UTF-8"));
        out.close();

        IniFile ini = load(f);
        assertEquals(2, ini.ReadData("S", "k", 0, false));
        try {
            // A value that is not a number throws instead of yielding the default.
            ini.ReadData("S", "n", 0L, false);
            fail();
        } catch( NumberFormatException ex ) {
        }

        IniFile missing = new IniFile();
        missing.FileName = new File(tmp.getRoot(), "none.ini").getPath();
        assertFalse(missing.LoadFile());
    }

    @Test
    public void deleteAndClear() throws Exception {
        // No FileName is set, so these operations work on memory alone.
        IniFile ini = new IniFile();
        ini.WriteData("A", "k", "v", false);
        ini.WriteData("A", "j", "w", false);
        ini.WriteData("B", "k", "v", false);
        ini.DeleteData("A", "k");
        assertEquals("-", ini.ReadData("A", "k", "-", false));
        assertEquals("w", ini.ReadData("A", "j", "-", false));
        ini.DeleteSection("B");
        assertEquals(1, ini.getSectionCount());
        ini.Clear();
        assertEquals(0, ini.getSectionCount());
    }
}
