/*
 * Holds one capture configuration for the native Initialize call; the constructor fills it with
 * defaults through initValue. check validates the source rectangle and the scaled size against a
 * window's measured size, and reports every problem at once by throwing. saveToFile and
 * loadFromFile persist each field through IniFile as its own entry, named by the caller's key
 * prefix plus the field name. loadFromFile resets to defaults first, so entries absent from the
 * file keep their default values.
 */
package callerex;

import com.sun.jna.Structure;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JNA mirror of the native capture settings passed to Initialize. The native side sees these
 * fields in the order given by getFieldOrder, so Java types must keep their native sizes (a Java
 * long is 64-bit).
 */
public class CaptureSetting extends Structure {
    public static class ByReference extends CaptureSetting implements Structure.ByReference { }
    public static class ByValue extends CaptureSetting implements Structure.ByValue { }
    
    public CaptureSetting() {
        super();
        // initValue runs before JNA ever reads the fields, so a fresh instance already carries
        // usable defaults.
        initValue();
    }
    
    //キャプチャの対象、状態、各種設定
    public long fps;              //キャプチャ時FPS
    public long targetID;            //キャプチャ対象のウィンドウID
    public long srcX;              //キャプチャ範囲設定
    public long srcY;
    public long srcWidth;
    public long srcHeight;
    public long destWidth;           //縮小時の幅高さ
    public long destHeight;
    public long maxMemorySize;     //内部メモリの最大値
    public long affinityMask;     //内部スレッドのアフィニティ(0b0001なら0番目のCPUスレッドに対して実行)
    public int colorMatrix;           //色の変換テーブル
    public float threadPriority;       //スレッド優先度
    public boolean enableEncodeThread;      //エンコードスレッドの稼働フラグ
    public boolean enableCompressThread;    //圧縮スレッドの稼働フラグ
    public boolean useFullRange;            //映像をフルレンジ(0-255)で保持・出力(しない場合は(16-235))
    public boolean useAVX;                  //AVX命令を用いるかどうか
    public boolean isClientArea;            //クライアント領域のキャプチャ指定
    public boolean disabledDesktopComposition;      //デスクトップコンポジションを無効にするか
    
    public void initValue() {
        fps = 30;
        targetID = -1;
        srcX = 0;
        srcY = 0;
        srcWidth = 0;
        srcHeight = 0;
        destWidth = 0;
        destHeight = 0;
        // The product 1073741824 is computed in int, which holds it because it equals 2^30, and is
        // then widened to long.
        maxMemorySize = 1024 * 1024 * 1024;     //1GB
        affinityMask = -1;                      //全ビットを立てる
        colorMatrix = 0;
        threadPriority = 0.5f;
        enableEncodeThread = true;
        enableCompressThread = true;
        useFullRange = false;
        useAVX = true;
        isClientArea = true;
        disabledDesktopComposition = true;
    }
    
    //選択されたキャプチャの範囲や、縮小設定値のチェックを行う
    public void check(WindowInformationResult wir) {
        // Messages collect in two buffers, temp for the source rectangle and temp2 for the scaled
        // size. Each buffer becomes a headed block in result only if it is non-empty.
        String result, temp, temp2;
        result = temp = temp2 = "";
        
        //キャプチャ範囲設定をチェック
        if ((srcWidth & 0x01) != 0) {
            // Odd values have bit 0 set; for example, srcWidth 641 gives 641 & 1 = 1 and adds this
            // message.
            temp += "Width を2の倍数にして下さい。\n";
        }
        if ((srcHeight & 0x01) != 0) {
            temp += "Height を2の倍数にして下さい。\n";
        }
        // Without window information only the even-size rules apply, because the bounds checks
        // need the window's measured size.
        if (wir != null) {
            long originalWidth, originalHeight;
            // isClientArea chooses whether the limit is the client size or the whole window size.
            if (isClientArea) {
                originalWidth = wir.ClientWidth;
                originalHeight = wir.ClientHeight;
            } else {
                originalWidth = wir.Width;
                originalHeight = wir.Height;
            }
            
            // The rectangle's far edge must fit; with ClientWidth 1280, srcX 100 and srcWidth
            // 1200, 1280 < 1300 adds an error.
            if (originalWidth < srcX + srcWidth) {
                temp += "X + Width が最大値を超えています。\n";
            }
            if (originalHeight < srcY + srcHeight) {
                temp += "Y + Height が最大値を超えています。\n";
            }
            // The scaled size is compared with the window size, not with the source rectangle, and
            // these messages go to temp2 so they appear under the scaling heading.
            if (originalWidth < destWidth) {
                temp2 += "Width が最大値を超えています。\n";
            }
            if (originalHeight < destHeight) {
                temp2 += "Height が最大値を超えています。\n";
            }
        }
        if (!temp.isEmpty()) result += "キャプチャ範囲設定エラー\n" + temp + "\n";
        
        //圧縮幅高さをチェック
        temp = "";
        if ((destWidth & 0x01) != 0) {
            temp2 += "Width を2の倍数にして下さい。\n";
        }
        if ((destHeight & 0x01) != 0) {
            temp2 += "Height を2の倍数にして下さい。\n";
        }
        if (!temp2.isEmpty()) result += "縮小設定エラー\n" + temp2 + "\n";
        
        //結果が何かしらエラーの場合、例外発動
        if (!result.isEmpty()) {
            // Callers get one exception whose message lists every failed rule under its heading;
            // nothing is thrown when all rules pass.
            throw new NumberFormatException("\n\n" + result);
        }
    }
    
    public void saveToFile(IniFile ini, String section, String key) {
        try {
            // Each value is stored unencoded. The int colorMatrix goes through the long overload,
            // and the float threadPriority goes through the double overload, so 0.5f is written as
            // 0.5.
            ini.WriteData(section, key + "fps", fps, false);
            ini.WriteData(section, key + "targetID", targetID, false);
            ini.WriteData(section, key + "srcX", srcX, false);
            ini.WriteData(section, key + "srcY", srcY, false);
            ini.WriteData(section, key + "srcWidth", srcWidth, false);
            ini.WriteData(section, key + "srcHeight", srcHeight, false);
            ini.WriteData(section, key + "destWidth", destWidth, false);
            ini.WriteData(section, key + "destHeight", destHeight, false);
            ini.WriteData(section, key + "maxMemorySize", maxMemorySize, false);
            ini.WriteData(section, key + "affinityMask", affinityMask, false);
            ini.WriteData(section, key + "colorMatrix", colorMatrix, false);
            ini.WriteData(section, key + "threadPriority", threadPriority, false);
            ini.WriteData(section, key + "enableEncodeThread", enableEncodeThread, false);
            ini.WriteData(section, key + "enableCompressThread", enableCompressThread, false);
            ini.WriteData(section, key + "useFullRange", useFullRange, false);
            ini.WriteData(section, key + "useAVX", useAVX, false);
            ini.WriteData(section, key + "isClientArea", isClientArea, false);
            ini.WriteData(section, key + "disabledDesktopComposition", disabledDesktopComposition, false);
        } catch (UnsupportedEncodingException ex) {
            // An encoding failure is only logged, so entries written before it stay in the
            // IniFile.
            Logger.getLogger(CaptureSetting.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    public void loadFromFile(IniFile ini, String section, String key) {
        try {
            // Resetting first makes each read fall back to the default rather than to whatever
            // this object held before.
            initValue();
            // A present but non-numeric entry makes the parse throw NumberFormatException. It is
            // not caught here, so fields read earlier stay updated.
            fps = ini.ReadData(section, key + "fps", fps, false);
            targetID = ini.ReadData(section, key + "targetID", targetID, false);
            srcX = ini.ReadData(section, key + "srcX", srcX, false);
            srcY = ini.ReadData(section, key + "srcY", srcY, false);
            srcWidth = ini.ReadData(section, key + "srcWidth", srcWidth, false);
            srcHeight = ini.ReadData(section, key + "srcHeight", srcHeight, false);
            destWidth = ini.ReadData(section, key + "destWidth", destWidth, false);
            destHeight = ini.ReadData(section, key + "destHeight", destHeight, false);
            maxMemorySize = ini.ReadData(section, key + "maxMemorySize", maxMemorySize, false);
            affinityMask = ini.ReadData(section, key + "affinityMask", affinityMask, false);
            colorMatrix = ini.ReadData(section, key + "colorMatrix", colorMatrix, false);
            // This read goes through the float overload, so a value saved with double digits
            // parses back to the nearest float.
            threadPriority = ini.ReadData(section, key + "threadPriority", threadPriority, false);
            // A boolean entry parses as true only for the text true, in any letter case; any other
            // text reads as false rather than throwing.
            enableEncodeThread = ini.ReadData(section, key + "enableEncodeThread", enableEncodeThread, false);
            enableCompressThread = ini.ReadData(section, key + "enableCompressThread", enableCompressThread, false);
            useFullRange = ini.ReadData(section, key + "useFullRange", useFullRange, false);
            useAVX = ini.ReadData(section, key + "useAVX", useAVX, false);
            isClientArea = ini.ReadData(section, key + "isClientArea", isClientArea, false);
            disabledDesktopComposition = ini.ReadData(section, key + "disabledDesktopComposition", disabledDesktopComposition, false);
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(CaptureSetting.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /*ここからはDLL参照設定*/
    @Override
    protected List<String> getFieldOrder() {
        // The names must match the fields exactly, and their order fixes the native memory layout,
        // so a new field must be added here in the native order as well.
        return Arrays.asList(new String[]{"fps", "targetID", "srcX", "srcY", "srcWidth", "srcHeight",
        "destWidth", "destHeight", "maxMemorySize", "affinityMask", "colorMatrix", "threadPriority",
        "enableEncodeThread", "enableCompressThread", "useFullRange", "useAVX", "isClientArea", "disabledDesktopComposition"});
    }
}
