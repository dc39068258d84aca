/*
 * Checks where PathUtil says the program lives, and how it converts between absolute paths and
 * relative paths whose parts are joined with "||".
 */
package callerex;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PathUtilTest {

    private static final String S = File.separator;
    /**
     * /a/b/ with the platform separator, ending in a separator so that it is treated as a folder.
     */
    private static final String BASE = S + "a" + S + "b" + S;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    //'+' を含むフォルダに置いても、クラスのあるフォルダの親がそのまま返る
    @Test
    public void currentPathKeepsPlusSign() throws Exception {
        File classes = new File(tmp.newFolder("x+y"), "classes");
        File f = new File(classes, "callerex" + S + "PathUtil.class");
        f.getParentFile().mkdirs();
        // Copies the compiled PathUtil into a folder whose path contains '+' and loads it with a
        // null parent loader, so the copy runs rather than the test's own class.
        Files.copy(PathUtil.class.getResourceAsStream("PathUtil.class"), f.toPath());
        URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, null);
        assertEquals(classes.getParent(), loader.loadClass("callerex.PathUtil").getMethod("getCurrentPathName").invoke(null));
        loader.close();
    }

    @Test
    public void relativePathInsideAndAboveTheBase() {
        assertEquals("c||d.kvf", PathUtil.GetRelativePath(BASE, BASE + "c" + S + "d.kvf"));
        assertEquals("..||x||y.kvf", PathUtil.GetRelativePath(BASE, S + "a" + S + "x" + S + "y.kvf"));
        //末尾にセパレータの無いベースはファイルとして扱い、そのフォルダを基準にする
        assertEquals("c", PathUtil.GetRelativePath(BASE + "Setting.ini", BASE + "c"));
    }

    @Test
    public void absolutePathInsideAndAboveTheBase() {
        assertEquals(BASE + "c" + S + "d.kvf", PathUtil.GetAbsolutePath(BASE, "c||d.kvf"));
        // From /a/b/, one ".." reaches /a/ and the rest descends to x/y.kvf.
        assertEquals(S + "a" + S + "x" + S + "y.kvf", PathUtil.GetAbsolutePath(BASE, "..||x||y.kvf"));
        //ルートより上は空文字列
        assertEquals("", PathUtil.GetAbsolutePath(BASE, "..||..||..||z"));
    }
}
