/*
 * Exercises CaptureSetting.check through a helper that turns its NumberFormatException into the
 * message text, and tests a save-and-load round trip through an in-memory IniFile.
 */
package callerex;

import static org.junit.Assert.*;

import org.junit.Test;

public class CaptureSettingTest {

    /**
     * Only the four sizes are set, because check compares the capture range against either the
     * client size or the whole window size.
     */
    private static WindowInformationResult window(long width, long height, long clientWidth, long clientHeight) {
        WindowInformationResult wir = new WindowInformationResult();
        wir.Width = width;
        wir.Height = height;
        wir.ClientWidth = clientWidth;
        wir.ClientHeight = clientHeight;
        return wir;
    }

    /**
     * Returns null when check passes and the message otherwise, so a test can look for several
     * error lines in one result.
     */
    private static String error(CaptureSetting setting, WindowInformationResult wir) {
        try {
            setting.check(wir);
            return null;
        } catch( NumberFormatException ex ) {
            return ex.getMessage();
        }
    }

    @Test
    public void checkMeasuresAgainstClientAreaOrWholeWindow() {
        CaptureSetting setting = new CaptureSetting();
        // With default settings check measures against the client area: 0 + 800 exceeds 640 and 0
        // + 600 exceeds 480, so both errors appear.
        setting.srcWidth = 800;
        setting.srcHeight = 600;
        WindowInformationResult wir = window(800, 600, 640, 480);
        String message = error(setting, wir);
        assertTrue(message.contains("キャプチャ範囲設定エラー"));
        assertTrue(message.contains("X + Width が最大値を超えています。"));
        assertTrue(message.contains("Y + Height が最大値を超えています。"));
        setting.isClientArea = false;
        //ちょうど端までは通り、越えると通らない
        assertNull(error(setting, wir));
        // 2 + 800 = 802, which passes the 800-pixel window width.
        setting.srcX = 2;
        assertNotNull(error(setting, wir));
    }

    @Test
    public void checkGroupsOddAndScaledSizeErrors() {
        CaptureSetting setting = new CaptureSetting();
        // 321 and destHeight 101 are odd and destWidth 700 is over its limit; each section's
        // errors follow its heading, one per line.
        setting.srcWidth = 321;
        setting.destWidth = 700;
        setting.destHeight = 101;
        String message = error(setting, window(640, 480, 640, 480));
        assertTrue(message.contains("キャプチャ範囲設定エラー\nWidth を2の倍数にして下さい。"));
        assertTrue(message.contains("縮小設定エラー\nWidth が最大値を超えています。\nHeight を2の倍数にして下さい。"));
    }

    //ウィンドウが無ければ偶数のチェックだけ
    @Test
    public void checkWithoutWindowChecksOnlyEvenSizes() {
        CaptureSetting setting = new CaptureSetting();
        // Neither of these far-off values is reported when there is no window to measure against.
        setting.srcX = 5000;
        setting.destWidth = 5000;
        assertNull(error(setting, null));
        setting.srcHeight = 3;
        assertTrue(error(setting, null).contains("Height を2の倍数にして下さい。"));
    }

    //無いキーは以前の値でなく既定値に戻る
    @Test
    public void saveAndLoadFallBackToDefaults() throws Exception {
        IniFile ini = new IniFile();
        CaptureSetting saved = new CaptureSetting();
        saved.fps = 60;
        saved.maxMemorySize = 4096;
        saved.threadPriority = 0.75f;
        saved.useFullRange = true;
        saved.saveToFile(ini, "S", "p.");
        // The key name shows that the prefix is joined directly to the field name.
        ini.DeleteData("S", "p.srcWidth");

        CaptureSetting loaded = new CaptureSetting();
        // 99 is set so that the assert below can tell a default from a kept value.
        loaded.srcWidth = 99;
        loaded.loadFromFile(ini, "S", "p.");
        assertEquals(60, loaded.fps);
        assertEquals(4096, loaded.maxMemorySize);
        assertEquals(0.75f, loaded.threadPriority, 0);
        assertTrue(loaded.useFullRange);
        assertEquals(0, loaded.srcWidth);
    }
}
