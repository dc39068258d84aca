/*
 * Holds the capture settings and an output video file name, and stores both in one section of an
 * INI file. Saving writes the name, lets the CaptureSetting add its own keys to the same IniFile,
 * then writes the file. Loading reads the file first and then reads the same keys back. An
 * encoding exception in either step is logged and not rethrown.
 */
package nortenix;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import callerex.CaptureSetting;
import callerex.IniFile;

public class CaptureSettingFile {

    private CaptureSetting captureSetting = new CaptureSetting();   //キャプチャ設定

    private String videoFileName = "";              //ビデオファイル名

    public CaptureSetting getCaptureSetting() {
        return captureSetting;
    }

    public String getVideoFileName() {
        return videoFileName;
    }

    public void setVideoFileName(String videoFileName) {
        // Null becomes an empty string, so the getter never returns null after this setter runs.
        if( videoFileName == null ) {
            this.videoFileName = "";
        } else {
            this.videoFileName = videoFileName;
        }
    }
    
    //キャプチャ設定ファイルを保存する
    public void saveToFile(String fileName) {
        File f = new File(fileName);
        saveToFile(f);
    }

    //キャプチャ設定ファイルを保存する
    public void saveToFile(File f) {
        // Save and load must use the same section name and the same empty key prefix, or saved
        // values are not found when loading.
        String sectionName = "Default";
        IniFile ini = new IniFile();
        ini.FileName = f.getPath();
        try {
            ini.WriteData(sectionName, "videoFileName", videoFileName, false);
            captureSetting.saveToFile(ini, sectionName, "");
            // Reached only after every key is set; if an earlier write throws, the file is not
            // written.
            ini.SaveFile();
        } catch( UnsupportedEncodingException ex ) {
            Logger.getLogger(CaptureSettingFile.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    //キャプチャ設定ファイルからデータを読み込む
    public void loadFromFile(String fileName) {
        File f = new File(fileName);
        loadFromFile(f);
    }

    //キャプチャ設定ファイルからデータを読み込む
    public void loadFromFile(File f) {
        String sectionName = "Default";
        IniFile ini = new IniFile();
        ini.FileName = f.getPath();
        // The file is loaded before ReadData so the reads see its contents.
        ini.LoadFile();
        try {
            // A missing key yields the empty default.
            videoFileName = ini.ReadData(sectionName, "videoFileName", "", false);
            captureSetting.loadFromFile(ini, sectionName, "");
        } catch( UnsupportedEncodingException ex ) {
            Logger.getLogger(CaptureSettingFile.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
