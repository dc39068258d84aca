/*
 * Declares the native capture library's entry points for JNA, which binds each method by name to
 * an exported function. The library is loaded once, from the application directory, when INSTANCE
 * is first used. Initialize takes a CaptureSetting, and getWindowList returns a
 * WindowInformationResult.
 */
package callerex;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public interface CallerexLibrary extends Library {
    //静的フィールド
    public static final String JNA_LIBRARY_NAME = PathUtil.CURRENT_PATH + "callerex";
    /**
     * Loading happens in the interface's static initializer, so a library that cannot be loaded
     * surfaces as an error on the first use of INSTANCE.
     */
    public static final CallerexLibrary INSTANCE = Native.loadLibrary(CallerexLibrary.JNA_LIBRARY_NAME, CallerexLibrary.class);
    
    //動作チェッカー
    public long Test();
    
    //キャプチャライブラリ関係
    public void AudioCaptureThread();
    public void Initialize(CaptureSetting setting);
    public void Finalize();
    public void setTerminated(boolean flag);
    public void CaptureThread();
    public void EncodeThread(int num);
    public void CompressThread();
    @Deprecated
    public long OutputThread(Pointer path);
    public long OutputThread(String path);
    public long getAffinityMask();
    public boolean waitCaptureAction();
    
    //アクセスメソッド(エンコードスレッドの数を取得)
    public int getEncodeThreadCount();
    
    //アクセスメソッド(結果格納)
    public long createWindowList();
    public WindowInformationResult getWindowList(long ID);
    
    //アクセスメソッド(進行度)
    public double getProgress();
    
}
