/*
 * Converts between absolute file paths and a portable relative form that uses "..||" for each
 * parent step and "||" in place of the platform separator. It also has helpers to add, drop or
 * step past a trailing separator. CURRENT_PATH, the directory holding the running class files or
 * jar with a trailing separator, is computed once when the class loads and is used to locate the
 * native library.
 */
package callerex;

import java.io.File;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PathUtil {
    /**
     * 抽象パスで利用するセパレータ文字列
     */
    private static final String ABSTRACT_SEPARATOR = "||";
    /**
     * 相対パスで利用する親ディレクトリ指示要素（スラッシュを含まない）
     */
    private static final String RELATIVE_ELEMENT = ".." + ABSTRACT_SEPARATOR;
    
    /* パスクラス部分 */
    public static final String CURRENT_PATH = AddLastSeparator(getCurrentPathName());  //このコードが動作しているアプリケーションのディレクトリ(終端にセパレータ付き)を取り出す
    
    public static String getCurrentPathName() {
        // The location comes from a URL and is percent-encoded (a space appears as %20), hence the
        // decode; a literal '+' is escaped first so it is not read as a space. The parent is the
        // directory holding the class files or jar.
        File F = new File(PathUtil.class.getProtectionDomain().getCodeSource().getLocation().getPath());
        // Any failure, including a location with no parent, yields "", and AddLastSeparator then
        // leaves CURRENT_PATH empty.
        try {
            //URLエンコードされたパスをデコードする
            return URLDecoder.decode(F.getParent().replace("+", "%2B"), "utf-8");
        } catch (Exception e) {
            return "";
        }
    }
    
    //パス情報（DirectoryName）の最後の \ を取り除いて返す
    public static String DeleteLastSeparator(String s) {
        if (s == null) return s;
        // Strings shorter than two characters, such as a bare root separator, are returned as they
        // are, so a root is never stripped to empty.
        if (s.length() < 2) return s;
        
        if (s.endsWith(File.separator)) {
            return s.substring(0, s.length() - File.separator.length());
        } else {
            return s;
        }
    }
    
    //パス情報（DirectoryName）の最後に \ を付けて返す
    public static String AddLastSeparator(String s) {
        if (s == null) return s;
        if (s.isEmpty()) return s;
        
        if (!s.endsWith(File.separator)) {
            return s + File.separator;
        } else {
            return s;
        }
    }
    
    //パス情報から親フォルダのパスを取り出す
    public static String getParent(String s) {
        if (s == null) return s;
        if (s.length() < 2) return s;
        
        int i;
        // The search starts at length - 2 to skip a trailing separator; with "/a/b/" it finds the
        // slash at index 2 and returns "/a".
        i = s.lastIndexOf(File.separator, s.length() - 2);
        return s.substring(0, i);
    }
    
    /**
     * ベースアドレスから基準パスを表す相対パス（基準パスの子孫パスの場合は基準パスからのパスで、そうでない場合は親ディレクトリを指す.. / などを含むパス文字列）を取得
     * @param Base ベースパス（このパスを基準とした相対パスを撮る）
     * @param Path 変換するパス
     * @return ベースとなるパスを基準とした相対パス
     */
    public static String GetRelativePath(String Base, String Path) {
        // A Base shorter than two characters leaves Path unchanged, and an empty Path gives an
        // empty result.
        if (Base.length() < 2) return Path;
        if (Path.isEmpty()) return "";
        
        // A Base that does not end in a separator is treated as a file, so its parent directory
        // becomes the base.
        if (!Base.endsWith(File.separator)) Base = PathUtil.getParent(Base);
        Base = PathUtil.AddLastSeparator(Base);
        
        int index, i;
        String s, s2;
        index = Base.length() - 1;
        i = 0;
        // Each pass tries a shorter directory prefix of Base, and i counts how many levels were
        // dropped. With Base "/x/y/" and Path "/x/z/f.txt", "/x/y/" fails, then "/x/" matches with
        // i = 1, giving "..||z||f.txt".
        while (true) {
            index = Base.lastIndexOf(File.separator, index);
            if (index < 0) break;
            if (Path.length() - 1 >= index) {
                s = Base.substring(0, index + 1);
                s2 = Path.substring(0, index + 1);
                if (s.equals(s2)) {
                    //basepathがpathに内包されていると判明、元のPathに対してそのIndex分までスキップできる
                    Path = Path.substring(index + 1);
                    Base = "";
                    //basepathからpathに到着するまで親フォルダがいくつあるか数えたぶん(i個)
                    //そのぶん[..||]をpathの先頭につける
                    for (int j = 0; j < i; j++) {
                        Base += RELATIVE_ELEMENT; //[..||]
                    }
                    
                    //区切り文字を抽象セパレータに置き換える
                    try {
                        Path = Path.replaceAll(Matcher.quoteReplacement(File.separator), Matcher.quoteReplacement(ABSTRACT_SEPARATOR));
                    } catch (Exception e) {
                    }
                    
                    return Base + Path;
                }
            }
            i++; index--;
        }
        
        // When no directory prefix is shared, Path is returned unchanged and stays absolute.
        return Path;
    }
    
    /**
     * 基準パスから相対パス（基準パスの子孫パスの場合は基準パスからのパスで、そうでない場合は親ディレクトリを指す.. / などを含むパス文字列）が示す絶対パスを取得
     * @param Base ベースパス（このパスを基準として相対パスを解釈する）
     * @param Path 変換するパス
     * @return ベースとなるパスを基準とした絶対パス
     */
    public static String GetAbsolutePath(String Base, String Path) {
        if (Base.length() < 2) return Path;
        if (Path.isEmpty()) return "";
        
        if (!Base.endsWith(File.separator)) Base = PathUtil.getParent(Base);
        Base = PathUtil.AddLastSeparator(Base);
        
        //Path中の相対ディレクトリ表記([..||])の数を数える
        int Relative_Counter = 0; //上位フォルダに行く回数
        int FoundIndex = 0, EndIndex = 0;
        while (true) {
            // Counting runs over the whole string and the cut is made after the last "..||", so
            // anything before that point is discarded as well.
            FoundIndex = Path.indexOf(RELATIVE_ELEMENT, FoundIndex);
            if (FoundIndex < 0) break;
            FoundIndex += RELATIVE_ELEMENT.length();
            Relative_Counter++; EndIndex = FoundIndex;
        }
        Path = Path.substring(EndIndex); //[..||]以前を削除
        
        //Basepathの最後尾から(最後尾が\のため2個分)さらにRelativeCounter個分ほど上位のディレクトリを調べる
        int lastIndex = Base.length() - 2, i;
        for (i = 0; i < Relative_Counter; i++)
        {
            lastIndex = Base.lastIndexOf(File.separator, lastIndex);
            if (lastIndex < 0) return ""; //ルート地点になるまで参照したらエラー(空のstring返す))
            lastIndex--;
        }
        
        //抽象セパレータを実際の区切り文字に戻す
        try {
            Path = Path.replaceAll(Pattern.quote(ABSTRACT_SEPARATOR), Matcher.quoteReplacement(File.separator));
        } catch (Exception e) {
        }
        
        //求めたIndex地点までのBase(先頭分)をサブストリングとして使用し、最後にpathの本体を結合する
        return Base.substring(0, lastIndex + 1) + File.separator + Path;
    }
}
