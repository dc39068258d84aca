/*
 * Receives one window's description from the native window list, with its ID, outer and client
 * sizes and names, and formats it for display.
 */
package callerex;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class WindowInformationResult extends Structure {
    public static class ByReference extends WindowInformationResult implements Structure.ByReference {}
    public static class ByValue extends WindowInformationResult implements Structure.ByValue {}
    
    //ウィンドウID、ウィンドウ・クライアント領域の大きさ、ウィンドウ(プロセス)名
    public long WindowID;
    public long Width;
    public long Height;
    public long ClientWidth;
    public long ClientHeight;
    public String WindowName;
    public String ProcessName;
    
    @Override
    protected List<String> getFieldOrder() {
        // JNA lays out the fields in this order, which must match the native structure.
        return Arrays.asList(new String[]{"WindowID", "Width", "Height", "ClientWidth", "ClientHeight", "WindowName", "ProcessName"});
    }
    //ウィンドウ名(プロセス名)の表示用文字列
    @Override
    public String toString() {
        String result = "";
        // An empty ProcessName drops the parentheses, so the text is just the window name.
        if (ProcessName.isEmpty()) {
            result += WindowName;
        } else {
            result += WindowName + "(" + ProcessName + ")";
        }
        return result;
    }
    //大きさの情報を含むHTML形式の表示用文字列
    public String toStringEx() {
        String result = "<html>";
        if (ProcessName.isEmpty()) {
            result += WindowName;
        } else {
            result += WindowName + "(" + ProcessName + ")";
        }
        // Each label is padded with &#x0020; space entities to 13 characters, so the equals signs
        // line up in the HTML list; for example, Width is 5 + 8 and ClientHeight is 12 + 1.
        result = result +
                "<p><p>" + "Width&#x0020;&#x0020;&#x0020;&#x0020;&#x0020;&#x0020;&#x0020;&#x0020;= <font color=\"#000080\">" + Width +
                "</font><p>" + "Height" + "&#x0020;&#x0020;&#x0020;&#x0020;&#x0020;&#x0020;&#x0020;= <font color=\"#000080\">" + Height +
                "</font><p>" + "ClientWidth" + "&#x0020;&#x0020;= <font color=\"#000080\">" + ClientWidth +
                "</font><p>" + "ClientHeight" + "&#x0020;= <font color=\"#000080\">" + ClientHeight + "</font>";
        return result;
    }
}
