package callerex;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class PathUtilTest {

    private static final String S = File.separator;
    private static final String BASE = S + "a" + S + "b" + S;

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
        assertEquals(S + "a" + S + "x" + S + "y.kvf", PathUtil.GetAbsolutePath(BASE, "..||x||y.kvf"));
        //ルートより上は空文字列
        assertEquals("", PathUtil.GetAbsolutePath(BASE, "..||..||..||z"));
    }
}
