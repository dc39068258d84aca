package callerex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * In-memory ini data, section name to key to value. TreeMap keeps both levels sorted, so a saved
 * file lists sections and keys alphabetically, not in their original order, and comment lines are
 * not kept.
 */
public class IniFile {
    //セクションごとに区分けして、文字列Keyと文字列Valueのデータをセクションごとに格納
    private TreeMap<String, TreeMap<String, String>> SectionList = new TreeMap<String, TreeMap<String, String>>();
    
    public String FileName = new String();
    
    /* メソッド部分 */
    /**
     * iniファイルのロード。(FileNameは事前に設定)
     * @return 成功時はtrue、失敗時はfalse
     */
    public boolean LoadFile() {
        try {
            File Source = new File(FileName);
            if (!Source.exists()) return false;
            Source = null;

            FileInputStream fis = new FileInputStream(FileName);
            InputStreamReader ir = new InputStreamReader(fis, "UTF-8");
            BufferedReader br = new BufferedReader(ir);
            String msg;
            TreeMap<String, String> Section = null;
            int Index1, Index2;
            
            Index1 = 0;
            Index2 = 0;
            SectionList = null;
            SectionList = new TreeMap<String, TreeMap<String, String>>();
            while (br.ready()) {
                msg = br.readLine();
                if (msg == null) continue;
                if (msg.isEmpty()) continue;
                // Lines starting with ';' are comments.
                if (msg.startsWith(";")) continue;
                
                //行頭が [ の行だけをセクション名とする(値の中の [ ] は見ない)
                Index1 = msg.trim().startsWith("[") ? msg.indexOf("[") : -1;
                Index2 = msg.indexOf("]", Index1);
                
                //セクション名発見・設定
                if (((Index1 != -1) && (Index2 != -1)) || (Section == null)) {
                    if (Index1 < Index2) {
                        msg = msg.substring(Index1 + 1, Index2);
                        // A repeated section header replaces the earlier section with a new empty
                        // one.
                        Section = new TreeMap<String, String>();
                        SectionList.put(msg, Section);
                    }
                    continue;
                }
                
                //項目の設定
                Index1 = msg.indexOf("=");
                if (Index1 == -1) continue;
                // Splits at the first '=', so values may contain '='. Key and value are trimmed,
                // and a repeated key keeps the last value.
                Section.put((msg.substring(0, Index1)).trim(), (msg.substring(Index1 + 1)).trim());
            }
            fis.close();
            ir.close();
            br.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * iniファイルのセーブ。(FileNameは事前に設定)
     * @return 成功時はtrue、失敗時はfalse
     */
    public boolean SaveFile() {
        FileOutputStream fos = null;
        try {
            File Dest = new File(FileName);
            //既に同じファイル名が存在する場合は削除
            if (Dest.exists()) Dest.delete();
            Dest = null;
            
            fos = new FileOutputStream(FileName);
            OutputStreamWriter ow = new OutputStreamWriter(fos , "UTF-8");
            BufferedWriter bw = new BufferedWriter(ow);
            TreeMap<String, String> Section = null;
            String Key, Value;
            Map.Entry entry;
            Iterator it = SectionList.entrySet().iterator();
            
            while (it.hasNext()) {
                //セクション名の書き出し
                entry = (Map.Entry) it.next();
                Key = (String) entry.getKey();
                bw.write("[" + Key + "]");
                bw.newLine();
                
                //キーと数値セットの書き出し
                Section = (TreeMap<String, String>) entry.getValue();
                Iterator it2 = Section.entrySet().iterator();
                while (it2.hasNext()) {
                    entry = (Map.Entry) it2.next();
                    Key = (String) entry.getKey();
                    Value = (String) entry.getValue();
                    bw.write(Key + " = " + Value);
                    bw.newLine();
                }
                bw.newLine();
            }
            bw.close();
            ow.close();
            fos.close();
            return true;
        } catch (Exception e) {
            //書き込みに失敗してもファイルを閉じる
            try {
                if (fos != null) fos.close();
            } catch (Exception e2) {
            }
            return false;
        }
    }
    
    /**
     * データを文字列で読み込む。
     * @param Section セクションの名前
     * @param Key 項目の名前
     * @param DefaultValue 項目が見つからなかった際の代替値
     * @param IsDecode URLデコードを行うならtrue、そのまま返すならfalse
     * @return 項目が見つかった場合は項目の値、見つからなかった場合は代替値
     */
    public String ReadData(String Section, String Key, String DefaultValue, boolean IsDecode) throws UnsupportedEncodingException {
        TreeMap<String, String> Temp = SectionList.get(Section);
        if (Temp == null) return DefaultValue;
        String Value = Temp.get(Key);
        if (Value == null) return DefaultValue;
        if (IsDecode) Value = URLDecoder.decode(Value, "UTF-16");
        return Value;
    }
    /**
     * Longデータを読み込む。
     * @param Section セクションの名前
     * @param Key 項目の名前
     * @param DefaultValue 項目が見つからなかった際の代替値
     * @param IsDecode URLデコードを行うならtrue、そのまま返すならfalse
     * @return 項目が見つかった場合は項目の値、見つからなかった場合は代替値
     */
    public long ReadData(String Section, String Key, long DefaultValue, boolean IsDecode) throws UnsupportedEncodingException {
        // The default goes through the same text path as a stored value. A stored value that is
        // not a valid number throws NumberFormatException to the caller.
        return Long.parseLong(ReadData(Section, Key, Long.valueOf(DefaultValue).toString(), IsDecode));
    }
    /**
     * Integerデータを読み込む。
     * @param Section セクションの名前
     * @param Key 項目の名前
     * @param DefaultValue 項目が見つからなかった際の代替値
     * @param IsDecode URLデコードを行うならtrue、そのまま返すならfalse
     * @return 項目が見つかった場合は項目の値、見つからなかった場合は代替値
     */
    public int ReadData(String Section, String Key, int DefaultValue, boolean IsDecode) throws UnsupportedEncodingException {
        return Integer.parseInt(ReadData(Section, Key, Integer.valueOf(DefaultValue).toString(), IsDecode));
    }
    /**
     * Shortデータを読み込む。
     * @param Section セクションの名前
     * @param Key 項目の名前
     * @param DefaultValue 項目が見つからなかった際の代替値
     * @param IsDecode URLデコードを行うならtrue、そのまま返すならfalse
     * @return 項目が見つかった場合は項目の値、見つからなかった場合は代替値
     */
    public short ReadData(String Section, String Key, short DefaultValue, boolean IsDecode) throws UnsupportedEncodingException {
        return Short.parseShort(ReadData(Section, Key, Short.valueOf(DefaultValue).toString(), IsDecode));
    }
    /**
     * Byteデータを読み込む。
     * @param Section セクションの名前
     * @param Key 項目の名前
     * @param DefaultValue 項目が見つからなかった際の代替値
     * @param IsDecode URLデコードを行うならtrue、そのまま返すならfalse
     * @return 項目が見つかった場合は項目の値、見つからなかった場合は代替値
     */
    public byte ReadData(String Section, String Key, byte DefaultValue, boolean IsDecode) throws UnsupportedEncodingException {
        return Byte.parseByte(ReadData(Section, Key, Byte.valueOf(DefaultValue).toString(), IsDecode));
    }
    /**
     * Floatデータを読み込む。
     * @param Section セクションの名前
     * @param Key 項目の名前
     * @param DefaultValue 項目が見つからなかった際の代替値
     * @param IsDecode URLデコードを行うならtrue、そのまま返すならfalse
     * @return 項目が見つかった場合は項目の値、見つからなかった場合は代替値
     */
    public float ReadData(String Section, String Key, float DefaultValue, boolean IsDecode) throws UnsupportedEncodingException {
        return Float.parseFloat(ReadData(Section, Key, Float.valueOf(DefaultValue).toString(), IsDecode));
    }
    /**
     * Doubleデータを読み込む。
     * @param Section セクションの名前
     * @param Key 項目の名前
     * @param DefaultValue 項目が見つからなかった際の代替値
     * @param IsDecode URLデコードを行うならtrue、そのまま返すならfalse
     * @return 項目が見つかった場合は項目の値、見つからなかった場合は代替値
     */
    public double ReadData(String Section, String Key, double DefaultValue, boolean IsDecode) throws UnsupportedEncodingException {
        return Double.parseDouble(ReadData(Section, Key, Double.valueOf(DefaultValue).toString(), IsDecode));
    }
    /**
     * Booleanデータを読み込む。
     * @param Section セクションの名前
     * @param Key 項目の名前
     * @param DefaultValue 項目が見つからなかった際の代替値
     * @param IsDecode URLデコードを行うならtrue、そのまま返すならfalse
     * @return 項目が見つかった場合は項目の値、見つからなかった場合は代替値
     */
    public boolean ReadData(String Section, String Key, boolean DefaultValue, boolean IsDecode) throws UnsupportedEncodingException {
        // parseBoolean yields true only for "true" in any case; any other stored text reads as
        // false.
        return Boolean.parseBoolean(ReadData(Section, Key, Boolean.toString(DefaultValue), IsDecode));
    }

    
    /**
     * データを文字列で書き込む。
     * @param Section セクションの名前
     * @param Key 項目の名前
     * @param Value データの値を文字列で
     * @param IsEncode URLエンコードを行うならtrue、そのまま格納するならfalse
     */
    public void WriteData(String Section, String Key, String Value, boolean IsEncode) throws UnsupportedEncodingException {
        if ((IsEncode) && (Value != null) && (Value != "")) Value = URLEncoder.encode(Value, "UTF-16");
 
        TreeMap<String, String> Temp = SectionList.get(Section);
        if (Temp == null) {
            Temp = new TreeMap<String, String>();
            SectionList.put(Section, Temp);
        }
        Temp.put(Key, Value);
    }
    /**
     * Longデータを文字列にして書き込む。
     * @param Section セクションの名前
     * @param Key 項目の名前
     * @param Value データの値をLongで
     * @param IsEncode URLエンコードを行うならtrue、そのまま格納するならfalse
     */
    public void WriteData(String Section, String Key, long Value, boolean IsEncode) throws UnsupportedEncodingException {
        WriteData(Section, Key, Long.toString(Value), IsEncode);
    }
    /**
     * Doubleデータを文字列にして書き込む。
     * @param Section セクションの名前
     * @param Key 項目の名前
     * @param Value データの値をDoubleで
     * @param IsEncode URLエンコードを行うならtrue、そのまま格納するならfalse
     */
    public void WriteData(String Section, String Key, double Value, boolean IsEncode) throws UnsupportedEncodingException {
        WriteData(Section, Key, Double.toString(Value), IsEncode);
    }
    /**
     * Booleanデータを文字列にして書き込む。
     * @param Section セクションの名前
     * @param Key 項目の名前
     * @param Value データの値をBooleanで
     * @param IsEncode URLエンコードを行うならtrue、そのまま格納するならfalse
     */
    public void WriteData(String Section, String Key, boolean Value, boolean IsEncode) throws UnsupportedEncodingException {
        WriteData(Section, Key, Boolean.toString(Value), IsEncode);
    }
    
    /**
     * 指定したセクションの項目を削除
     * @param Section 指定したセクションの名前
     * @param Key 項目の名前
     */
    public void DeleteData(String Section, String Key) {
        TreeMap<String, String> Temp = SectionList.get(Section);
        if (Temp == null) return;
        if (Temp.get(Key) == null) return;
        Temp.put(Key, null);
        Temp.remove(Key);
    }
    
    /**
     * 指定したセクションを削除
     * @param Section 指定したセクションの名前
     */
    public void DeleteSection(String Section) {
        if (SectionList.get(Section) == null) return;
        SectionList.put(Section, null);
        SectionList.remove(Section);
    }
    
    /**
     * 内部データ全てを消去
     */
    public void Clear() {
        SectionList.clear();
    }
    /**
     * セクションの数を返す
     * @return セクションの数
     */
    public int getSectionCount() {
        return SectionList.size();
    }
}
